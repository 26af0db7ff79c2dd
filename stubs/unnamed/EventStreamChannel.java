/*
 * Stand-in for the Flutter embedding's event channel: a name on a messenger.
 */
package unnamed;

public class EventStreamChannel {
    private final ChannelMessenger messenger;
    private final String name;

    public EventStreamChannel(ChannelMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void attachStreamHandler(UpdateStreamHandler handler) {
        messenger.register(name, handler);
    }
}
