/*
 * Connects the cursor logic to a list: each step calls list.get, so the list's own bounds and null
 * checks apply to every element read.
 */
package collect;

/**
 * Iterator over an ImmutableList that reads each element through get by index.
 */
final class ImmutableListIterator extends AbstractIndexedListIterator {

    private final ImmutableList list;

    ImmutableListIterator(ImmutableList list, int index) {
        super(list.size(), index);
        this.list = list;
    }

    @Override
    protected final Object get(int index) {
        return list.get(index);
    }
}
