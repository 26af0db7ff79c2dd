/*
 * Base of the wrappers: keeps the WrapperSource for its subclasses.
 */
package unnamed;

public abstract class AbstractWrapper {
    protected final WrapperSource source;

    protected AbstractWrapper(WrapperSource source) {
        this.source = source;
    }
}
