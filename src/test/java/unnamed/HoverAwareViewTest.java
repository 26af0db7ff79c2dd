/*
 * Checks that a hover event goes to the accessibility bridge first. HoverAwareView reports the
 * event handled only once a holder and its bridge exist and the device has accessibility and touch
 * exploration on.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.MotionEvent;
import android.view.accessibility.AccessibilityManager;

import io.flutter.view.AccessibilityBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HoverAwareViewTest {
    @Test
    public void hoverGoesToTheBridgeFirst() {
        Context context = RuntimeEnvironment.getApplication();
        AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        HoverAwareView view = new HoverAwareView(context, 10, 10, 1);
        MotionEvent hover = MotionEvent.obtain(0, 0, MotionEvent.ACTION_HOVER_MOVE, 5, 5, 0);
        // No holder yet, so the event is not taken.
        assertFalse(view.onHoverEvent(hover));
        view.bridgeHolder = new AccessibilityHolder();
        // A holder without a bridge still gives false.
        assertFalse(view.onHoverEvent(hover));
        view.bridgeHolder.bridge = new AccessibilityBridge(manager);
        shadowOf(manager).setEnabled(true);
        shadowOf(manager).setTouchExplorationEnabled(true);
        // The bridge is present and touch exploration is on, so the bridge takes the event.
        assertTrue(view.onHoverEvent(hover));
    }
}
