/*
 * Implements the read and comparison side of List on top of the subclass's size and get. Creation
 * goes through of and asImmutableList, which wrap an array in RegularImmutableList without copying
 * it. Iteration, search, equality and hashing all read by index through get, and subList returns
 * this list, the shared empty list or a SubList view. Every index-based mutator is final and
 * throws, so no subclass can make the list writable through them.
 */
package collect;

import com.google.common.base.Preconditions;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;

/**
 * Immutable random-access list base: the index-based mutators always throw
 * UnsupportedOperationException, and every iterator it hands out is read-only.
 */
public abstract class ImmutableList extends ImmutableCollection implements List, RandomAccess {

    /**
     * One iterator is shared by all empty lists. With size 0 its cursor can never move, so sharing
     * it carries no state.
     */
    private static final UnmodifiableListIterator EMPTY_ITERATOR = new ImmutableListIterator(RegularImmutableList.EMPTY, 0);

    public static ImmutableList of(Object element) {
        Object[] array = {element};
        // A null element throws NullPointerException "at index 0" before any list is built.
        ObjectArrays.checkElementsNotNull(array, 1);
        return asImmutableList(array, 1);
    }

    static ImmutableList asImmutableList(Object[] contents, int length) {
        // Length zero always yields the shared empty list rather than a new instance.
        return (length == 0) ? RegularImmutableList.EMPTY : new RegularImmutableList(contents, length);
    }

    @Override
    int copyIntoArray(Object[] dst, int offset) {
        // Reads through get, so it works for any subclass; RegularImmutableList overrides it with
        // a single array copy.
        int size = size();
        for (int i = 0; i < size; i++) {
            dst[offset + i] = get(i);
        }
        return offset + size;
    }

    ImmutableList() {}

    /**
     * Returns an iterator over the elements in this list in proper sequence.
     *
     * <p>The returned iterator is an unmodifiable view of the original list.
     */
    @Override
    public final Iterator iterator() {
        // Both iterator forms start at index 0 and go through listIterator(int), so all empty
        // lists share one iterator.
        return listIterator(0);
    }

    /**
     * {@inheritDoc}
     *
     * <p>The returned iterator is an unmodifiable view of the original list.
     */
    @Override
    public final ListIterator listIterator() {
        return listIterator(0);
    }

    /**
     * {@inheritDoc}
     *
     * <p>The returned iterator is an unmodifiable view of the original list.
     */
    @Override
    public final UnmodifiableListIterator listIterator(int index) {
        // The index is checked before the empty case, so listIterator(1) on an empty list still
        // throws while listIterator(0) gets the shared iterator.
        Preconditions.checkPositionIndex(index, size(), "index");
        if (isEmpty()) {
            return EMPTY_ITERATOR;
        }
        return new ImmutableListIterator(this, index);
    }

    @Override
    public final int indexOf(Object object) {
        // Null is reported absent without scanning, so indexOf, lastIndexOf and contains never
        // match a null.
        if (object == null) {
            return -1;
        }
        int size = size();
        for (int i = 0; i < size; i++) {
            if (object.equals(get(i))) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public final int lastIndexOf(Object object) {
        if (object == null) {
            return -1;
        }
        // Scans from the end, so for [a, b, a] lastIndexOf(a) is 2 while indexOf(a) is 0.
        for (int i = size() - 1; i >= 0; i--) {
            if (object.equals(get(i))) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public final boolean contains(Object object) {
        return indexOf(object) >= 0;
    }

    @Override
    public ImmutableList subList(int fromIndex, int toIndex) {
        // Requires 0 <= fromIndex <= toIndex <= size, otherwise IndexOutOfBoundsException.
        Preconditions.checkPositionIndexes(fromIndex, toIndex, size());
        int length = toIndex - fromIndex;
        // The whole range returns this, an empty range returns the shared empty list, and anything
        // else returns a view: size 5 with subList(1, 4) gives offset 1, length 3.
        return (length == size())
                ? this
                : (length == 0) ? RegularImmutableList.EMPTY : new SubList(this, fromIndex, length);
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Any List can be equal to this one, not just an ImmutableList; a Set with the same
        // elements never is.
        if (!(obj instanceof List)) {
            return false;
        }

        List that = (List) obj;
        int size = size();
        // Comparing sizes first lets lists of different lengths fail without reading any element.
        if (size != that.size()) {
            return false;
        }

        // RandomAccess lists are compared by index. Others are walked by iterator, so get(i) is
        // never called on them.
        if (that instanceof RandomAccess) {
            // Both lists are read by index here, which for RandomAccess lists costs constant time
            // per element.
            for (int i = 0; i < size; i++) {
                // Objects.equal is this package's null-tolerant helper, so null elements in the
                // other list compare without throwing.
                if (!Objects.equal(get(i), that.get(i))) {
                    return false;
                }
            }
            return true;
        } else {
            // walk both lists together; they match only if both run out at the same time
            Iterator thisIterator = iterator();
            Iterator thatIterator = that.iterator();
            while (thisIterator.hasNext()) {
                if (!thatIterator.hasNext() || !Objects.equal(thisIterator.next(), thatIterator.next())) {
                    return false;
                }
            }
            return !thatIterator.hasNext();
        }
    }

    @Override
    public final int hashCode() {
        int hashCode = 1;
        int n = size();
        for (int i = 0; i < n; i++) {
            // Same formula as List.hashCode, so it agrees with any equal List: [1, 2] gives 31 *
            // (31 * 1 + 1) + 2 = 994. Elements must be non-null.
            hashCode = 31 * hashCode + get(i).hashCode();
        }
        return hashCode;
    }

    @Override
    public final void add(int index, Object e) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean addAll(int index, Collection newElements) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final Object remove(int index) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final Object set(int index, Object element) {
        throw new UnsupportedOperationException();
    }



}
