package S1;

import java.util.Iterator;

/**
 * Read-only iterator base: remove always throws UnsupportedOperationException.
 */
public abstract class b_2 implements Iterator {

    /** Constructor for use by subclasses. */
    protected b_2() {}

    @Override
    public final void remove() {
        throw new UnsupportedOperationException();
    }
}
