/*
 * Stand-in for the Flutter embedding's holder of its accessibility bridge.
 */
package unnamed;

public class AccessibilityHolder {
    public io.flutter.view.AccessibilityBridge bridge;
}
