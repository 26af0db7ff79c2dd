/*
 * Stand-in for the Flutter embedding's accessibility bridge: it takes a hover event while the
 * device's touch exploration is on.
 */
package io.flutter.view;

import android.view.MotionEvent;
import android.view.accessibility.AccessibilityManager;

public class AccessibilityBridge {
    private final AccessibilityManager accessibilityManager;

    public AccessibilityBridge(AccessibilityManager accessibilityManager) {
        this.accessibilityManager = accessibilityManager;
    }

    public boolean onAccessibilityHoverEvent(MotionEvent event, boolean ignorePlatformViews) {
        return accessibilityManager.isEnabled() && accessibilityManager.isTouchExplorationEnabled();
    }
}
