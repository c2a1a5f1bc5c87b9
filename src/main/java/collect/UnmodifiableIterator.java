/*
 * Subclasses supply hasNext and next, and because remove is final no subclass can make it change
 * the source.
 */
package collect;

import java.util.Iterator;

/**
 * Read-only iterator base: remove always throws UnsupportedOperationException.
 */
public abstract class UnmodifiableIterator implements Iterator {

    /** Constructor for use by subclasses. */
    protected UnmodifiableIterator() {}

    @Override
    public final void remove() {
        throw new UnsupportedOperationException();
    }
}
