/*
 * Image surface view that offers hover events to an accessibility bridge first. When bridgeHolder
 * and its bridge are set and the bridge consumes the event, it reports the event handled;
 * otherwise normal view hover handling runs.
 */
package unnamed;

import android.content.Context;
import android.view.MotionEvent;

import io.flutter.view.AccessibilityBridge;

public final class HoverAwareView extends ImageSurfaceView {
    public AccessibilityHolder bridgeHolder;

    public HoverAwareView(Context context, int width, int height, int kind) {
        super(context, width, height, kind);
    }

    @Override
    public boolean onHoverEvent(MotionEvent motionEvent) {
        if (this.bridgeHolder != null) {
            AccessibilityBridge bridge = this.bridgeHolder.bridge;
            if (bridge != null && bridge.onAccessibilityHoverEvent(motionEvent, true)) {
                return true;
            }
        }
        return super.onHoverEvent(motionEvent);
    }
}
