/*
 * Null-safe equality helper that ImmutableList.equals uses to compare elements.
 */
package collect;

public abstract class Objects {
    /**
     * Null-tolerant equality: two nulls are equal, otherwise first.equals decides.
     */
    public static boolean equal(Object first, Object second) {
        return (first == second) || (first != null && first.equals(second));
    }
}
