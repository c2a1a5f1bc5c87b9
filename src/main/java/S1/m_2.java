package S1;

import com.google.common.base.Preconditions;
import java.util.Objects;

/**
 * Array-backed list of the first d slots of c. The array is kept rather than copied, so it must
 * not change afterwards.
 */
final class m_2 extends k_2 {
  static final k_2 f = new m_2(new Object[0], 0);
  private final transient int d;
  final transient Object[] c;

  m_2(Object[] elements, int length) {
    super();
    this.c = elements;
    this.d = length;
  }

  @Override
  final int a(Object[] dst, int offset) {
    System.arraycopy(c, 0, dst, offset, d);
    return offset + d;
  }

  @Override
  final int d() {
    return 0;
  }

  @Override
  final int b() {
    return d;
  }

  @Override
  final Object[] h() {
    return c;
  }

  @Override
  public int size() {
    return d;
  }

  @Override
  public Object get(int index) {
    Preconditions.checkElementIndex(index, d, "index");
    // A null slot throws NullPointerException instead of being returned.
    return Objects.requireNonNull(c[index]);
  }
}
