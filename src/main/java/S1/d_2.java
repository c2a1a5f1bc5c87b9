package S1;

public abstract class d_2 extends a_2 {
    /**
     * Null-tolerant equality: two nulls are equal, otherwise first.equals decides.
     */
    public static boolean a(Object first, Object second) {
        return (first == second) || (first != null && first.equals(second));
    }
}
