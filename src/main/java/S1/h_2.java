package S1;

import java.util.AbstractCollection;

/**
 * Read-only collection base. Subclasses backed by an array expose it through h(), with their
 * elements at indices d() up to b(); the others have no such array.
 */
public abstract class h_2 extends AbstractCollection {

    h_2() {}

    /**
     * Copies the elements into dst from index offset on and returns the index after the last one
     * written.
     */
    abstract int a(Object[] dst, int offset);

    int b() {
        throw new UnsupportedOperationException();
    }

    int d() {
        throw new UnsupportedOperationException();
    }

    Object[] h() {
        return null;
    }

    @Override
    public final Object[] toArray() {
        Object[] result = new Object[size()];
        a(result, 0);
        return result;
    }
}
