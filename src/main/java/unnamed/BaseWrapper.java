/*
 * Concrete AbstractWrapper that only forwards its WrapperSource to the superclass.
 */
package unnamed;

public final class BaseWrapper extends AbstractWrapper {
    public BaseWrapper(WrapperSource uri) {
        super(uri);
    }
}
