/*
 * Array helpers that give lists.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ArrayOps {
    /** The first n elements, or all of them when there are fewer. */
    public static List take(Object[] array, int n) {
        return toList(Arrays.copyOf(array, Math.min(n, array.length)));
    }

    public static List toList(Object[] array) {
        return new ArrayList(Arrays.asList(array));
    }
}
