package S1;

import com.google.common.base.Preconditions;

/**
 * View of d parent elements starting at offset c. Nothing is copied, and get reads through to the
 * parent.
 */
final class j_2 extends k_2 {
        final k_2 f;
        final transient int c;
        final transient int d;

        j_2(k_2 parent, int offset, int length) {
            this.f = parent;
            this.c = offset;
            this.d = length;
        }

        @Override
        final int b() {
            // End position in the shared array: parent start 0, c 2 and d 3 give d() 2 and b() 5.
            return f.d() + c + d;
        }

        @Override
        final int d() {
            return f.d() + c;
        }

        @Override
        public final int size() {
            return d;
        }

        @Override
        public final Object get(int index) {
            Preconditions.checkElementIndex(index, d, "index");
            return f.get(index + c);
        }

        @Override
        final Object[] h() {
            return f.h();
        }

        @Override
        public final k_2 subList(int fromIndex, int toIndex) {
            Preconditions.checkPositionIndexes(fromIndex, toIndex, d);
            return f.subList(fromIndex + c, toIndex + c);
        }

    }
