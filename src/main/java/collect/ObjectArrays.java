/*
 * Null check for arrays about to become immutable lists; only the first length slots are
 * inspected, so later slots may hold anything.
 */
package collect;

final class ObjectArrays {

    private ObjectArrays() {}

    /**
     * Checks the first length slots of array and returns it; the first null slot throws
     * NullPointerException naming its index.
     */
    static Object[] checkElementsNotNull(Object[] array, int length) {
        for (int i = 0; i < length; i++) {
            if (array[i] == null) {
                throw new NullPointerException("at index " + i);
            }
        }
        return array;
    }
}
