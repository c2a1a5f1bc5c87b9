/*
 * Gives read-only collections a single array export, toArray, built on the subclass's
 * copyIntoArray. toArray sizes the result from size() and copies from index 0, so copyIntoArray
 * must write exactly size() elements. The internal-array hooks are optional: by default
 * internalArray returns null and both bounds methods throw.
 */
package collect;

import java.util.AbstractCollection;

/**
 * Read-only collection base. Subclasses backed by an array expose it through internalArray(), with
 * their elements at indices internalArrayStart() up to internalArrayEnd(); the others have no such array.
 */
public abstract class ImmutableCollection extends AbstractCollection {

    ImmutableCollection() {}

    /**
     * Copies the elements into dst from index offset on and returns the index after the last one
     * written.
     */
    abstract int copyIntoArray(Object[] dst, int offset);

    int internalArrayEnd() {
        throw new UnsupportedOperationException();
    }

    int internalArrayStart() {
        throw new UnsupportedOperationException();
    }

    Object[] internalArray() {
        return null;
    }

    @Override
    public final Object[] toArray() {
        Object[] result = new Object[size()];
        copyIntoArray(result, 0);
        return result;
    }
}
