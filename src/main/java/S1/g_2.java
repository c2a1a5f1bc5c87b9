package S1;

import com.google.common.base.Preconditions;
import java.util.NoSuchElementException;

/**
 * List iterator over indices 0..a, where b is the cursor: next() returns element b and previous()
 * returns element b - 1. The size is fixed when the iterator is made.
 */
abstract class g_2 extends c_2 {
    private final int a;
    private int b;

    /**
     * Returns the element with the specified index. This method is called by {@link #next()}.
     */
    protected abstract Object a(int index);

    /**
     * Constructs an iterator across a sequence of the given size whose initial position is at the
     * specified position. A subsequent call to {@code next()} will return the element at the
     * specified position in the sequence.
     */
    protected g_2(int size, int position) {
        Preconditions.checkPositionIndex(position, size, "index");
        this.a = size;
        this.b = position;
    }

    @Override
    public final boolean hasNext() {
        return b < a;
    }

    @Override
    public final boolean hasPrevious() {
        return b > 0;
    }

    @Override
    public final Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return a(b++);
    }

    @Override
    public final int nextIndex() {
        return b;
    }

    @Override
    public final Object previous() {
        if (!hasPrevious()) {
            throw new NoSuchElementException();
        }
        // Decrements first, so next() followed by previous() returns the same element.
        return a(--b);
    }

    @Override
    public final int previousIndex() {
        return b - 1;
    }
}
