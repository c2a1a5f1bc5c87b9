/*
 * Subclasses supply the ListIterator navigation methods, while the final add and set here and the
 * inherited final remove keep every mutating call unsupported in all subclasses.
 */
package collect;

import java.util.ListIterator;

/**
 * Read-only list iterator: add, set and remove always throw UnsupportedOperationException.
 */
public abstract class UnmodifiableListIterator extends UnmodifiableIterator implements ListIterator {

    /** Constructor for use by subclasses. */
    protected UnmodifiableListIterator() {}

    @Override
    public final void add(Object e) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void set(Object e) {
        throw new UnsupportedOperationException();
    }
}
