/*
 * The shared empty list that cannot be changed.
 */
package unnamed;

import java.util.Collections;
import java.util.List;

public final class EmptyImmutableList {
    public static final List INSTANCE = Collections.emptyList();
}
