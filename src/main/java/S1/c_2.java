package S1;

import java.util.ListIterator;

/**
 * Read-only list iterator: add, set and remove always throw UnsupportedOperationException.
 */
public abstract class c_2 extends b_2 implements ListIterator {

    /** Constructor for use by subclasses. */
    protected c_2() {}

    @Override
    public final void add(Object e) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void set(Object e) {
        throw new UnsupportedOperationException();
    }
}
