/*
 * Stand-in for the Flutter embedding's binary messenger: it keeps the handler that each channel
 * name registers and hands the Dart side's method calls, listens and cancels to it.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class ChannelMessenger {
    private final Map<String, Object> handlers = new HashMap<>();

    void register(String channel, Object handler) {
        handlers.put(channel, handler);
    }

    public void send(String channel, ChannelCall call, ChannelResult result) {
        ((UpdateMethodHandler) handlers.get(channel)).onMethodCall(call, result);
    }

    public void listen(String channel, StatusEventSink sink) {
        ((UpdateStreamHandler) handlers.get(channel)).onListen(sink);
    }

    public void cancel(String channel) {
        ((UpdateStreamHandler) handlers.get(channel)).onCancel();
    }
}
