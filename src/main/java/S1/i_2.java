package S1;

/**
 * Iterator over a k_2 list that reads each element through get by index.
 */
final class i_2 extends g_2 {

    private final k_2 c;

    i_2(k_2 list, int index) {
        super(list.size(), index);
        this.c = list;
    }

    @Override
    protected final Object a(int index) {
        return c.get(index);
    }
}
