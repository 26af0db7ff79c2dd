/*
 * Equality and hash that accept null.
 */
package unnamed;

public final class NullSafe {
    public static boolean areEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    public static int hashCodeOf(Object value) {
        return value == null ? 0 : value.hashCode();
    }
}
