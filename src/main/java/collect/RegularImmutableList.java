/*
 * Serves an ImmutableList straight from an array: size and get read it directly, and copyIntoArray
 * and the internal-array hooks expose it as slots 0 up to size.
 */
package collect;

import com.google.common.base.Preconditions;
import java.util.Objects;

/**
 * Array-backed list of the first size slots of array. The array is kept rather than copied, so it must
 * not change afterwards.
 */
final class RegularImmutableList extends ImmutableList {
  /**
   * Shared by asImmutableList, subList and listIterator for every empty result.
   */
  static final ImmutableList EMPTY = new RegularImmutableList(new Object[0], 0);
  private final transient int size;
  final transient Object[] array;

  RegularImmutableList(Object[] elements, int length) {
    super();
    this.array = elements;
    this.size = length;
  }

  @Override
  final int copyIntoArray(Object[] dst, int offset) {
    // Copies only the first size slots, so the extra slots of a longer backing array are never
    // exposed.
    System.arraycopy(array, 0, dst, offset, size);
    return offset + size;
  }

  @Override
  final int internalArrayStart() {
    return 0;
  }

  @Override
  final int internalArrayEnd() {
    return size;
  }

  @Override
  final Object[] internalArray() {
    return array;
  }

  @Override
  public int size() {
    return size;
  }

  @Override
  public Object get(int index) {
    Preconditions.checkElementIndex(index, size, "index");
    // A null slot throws NullPointerException instead of being returned.
    return Objects.requireNonNull(array[index]);
  }
}
