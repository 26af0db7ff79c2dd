/*
 * Stand-in for the Flutter embedding's method call: a method name and its named arguments.
 */
package unnamed;

import java.util.Map;

public class ChannelCall {
    public final String method;
    private final Map<String, Object> arguments;

    public ChannelCall(String method, Map<String, Object> arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    public Object argument(String key) {
        return arguments.get(key);
    }
}
