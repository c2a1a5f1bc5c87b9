package S1;

final class l_2 {

    private l_2() {}

    /**
     * Checks the first length slots of array and returns it; the first null slot throws
     * NullPointerException naming its index.
     */
    static Object[] a(Object[] array, int length) {
        for (int i = 0; i < length; i++) {
            if (array[i] == null) {
                throw new NullPointerException("at index " + i);
            }
        }
        return array;
    }
}
