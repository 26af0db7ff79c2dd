/*
 * Stand-in for the Flutter embedding's method call handler.
 */
package unnamed;

public interface UpdateMethodHandler {
    void onMethodCall(ChannelCall call, ChannelResult result);
}
