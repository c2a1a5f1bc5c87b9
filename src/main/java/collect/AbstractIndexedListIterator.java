/*
 * Implements list iteration over any indexed source by keeping one cursor and leaving element
 * lookup to the subclass's get. next reads at the cursor and then advances, while previous steps
 * back and then reads, so the two undo each other. hasNext and hasPrevious keep the cursor within
 * 0..size, so get is only called with indices 0 to size - 1.
 */
package collect;

import com.google.common.base.Preconditions;
import java.util.NoSuchElementException;

/**
 * List iterator over indices 0..size, where position is the cursor: next() returns element
 * position and previous() returns element position - 1. The size is fixed when the iterator is made.
 */
abstract class AbstractIndexedListIterator extends UnmodifiableListIterator {
    private final int size;
    private int position;

    /**
     * Returns the element with the specified index. This method is called by {@link #next()}.
     */
    protected abstract Object get(int index);

    /**
     * Constructs an iterator across a sequence of the given size whose initial position is at the
     * specified position. A subsequent call to {@code next()} will return the element at the
     * specified position in the sequence.
     */
    protected AbstractIndexedListIterator(int size, int position) {
        // Allows position equal to size, which starts at the end so only previous works; any
        // position below 0 or above size throws IndexOutOfBoundsException.
        Preconditions.checkPositionIndex(position, size, "index");
        this.size = size;
        this.position = position;
    }

    @Override
    public final boolean hasNext() {
        return position < size;
    }

    @Override
    public final boolean hasPrevious() {
        return position > 0;
    }

    @Override
    public final Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return get(position++);
    }

    @Override
    public final int nextIndex() {
        return position;
    }

    @Override
    public final Object previous() {
        if (!hasPrevious()) {
            throw new NoSuchElementException();
        }
        // Decrements first, so next() followed by previous() returns the same element.
        return get(--position);
    }

    @Override
    public final int previousIndex() {
        // At the start this is -1, and at the end nextIndex is size, as ListIterator requires.
        return position - 1;
    }
}
