/*
 * Stand-in for the Flutter embedding's event sink, which the Dart side hands in when it listens.
 */
package unnamed;

import java.io.Serializable;

public interface StatusEventSink {
    void send(Serializable event);
}
