/*
 * Stand-in for the Flutter embedding's method call result, which the Dart side hands in.
 */
package unnamed;

public interface ChannelResult {
    void success(Object value);

    void error(String code, String message, Object details);

    void notImplemented();
}
