/*
 * Stand-in for the Flutter embedding's method channel: a name on a messenger.
 */
package unnamed;

public class MethodCallChannel {
    private final ChannelMessenger messenger;
    private final String name;

    public MethodCallChannel(ChannelMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void attachHandler(UpdateMethodHandler handler) {
        messenger.register(name, handler);
    }
}
