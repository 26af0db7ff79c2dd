/*
 * Stand-in for the Flutter embedding's event stream handler.
 */
package unnamed;

public interface UpdateStreamHandler {
    void onListen(StatusEventSink sink);

    void onCancel();
}
