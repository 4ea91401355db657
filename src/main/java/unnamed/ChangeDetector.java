package unnamed;

import java.util.Objects;

/**
 * The change check of the option pages: differs(a, b) is true when the two values differ (null
 * equals null; arrays are compared by content). The pages use the result as "modified".
 */
public final class ChangeDetector {

    /** Tells whether the two values differ. */
    public static boolean differs(final Object a, final Object b) {
        return !Objects.deepEquals(a, b);
    }
}
