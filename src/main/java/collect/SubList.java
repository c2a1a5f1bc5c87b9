/*
 * Positions are counted from the parent, so internalArrayStart and internalArrayEnd add offset to
 * the parent's own start, and the backing array is always the parent's. get and subList check
 * indices against length first, then shift them by offset. A nested range is built by the parent
 * in its own indices rather than stacked on this view.
 */
package collect;

import com.google.common.base.Preconditions;

/**
 * View of length parent elements starting at offset. Nothing is copied, and get reads through
 * to the parent.
 */
final class SubList extends ImmutableList {
        final ImmutableList parent;
        final transient int offset;
        final transient int length;

        SubList(ImmutableList parent, int offset, int length) {
            this.parent = parent;
            this.offset = offset;
            this.length = length;
        }

        @Override
        final int internalArrayEnd() {
            // End position in the shared array: parent start 0, offset 2 and length 3 give start 2
            // and end 5.
            return parent.internalArrayStart() + offset + length;
        }

        @Override
        final int internalArrayStart() {
            return parent.internalArrayStart() + offset;
        }

        @Override
        public final int size() {
            return length;
        }

        @Override
        public final Object get(int index) {
            // Bounds are this view's, not the parent's: with offset 1 and length 3, get(3) throws
            // here even though parent index 4 exists.
            Preconditions.checkElementIndex(index, length, "index");
            return parent.get(index + offset);
        }

        @Override
        final Object[] internalArray() {
            return parent.internalArray();
        }

        @Override
        public final ImmutableList subList(int fromIndex, int toIndex) {
            // With offset 1 and length 3 in a five-element parent, subList(1, 4) fails here even
            // though the parent could serve 2 to 5.
            Preconditions.checkPositionIndexes(fromIndex, toIndex, length);
            return parent.subList(fromIndex + offset, toIndex + offset);
        }

    }
