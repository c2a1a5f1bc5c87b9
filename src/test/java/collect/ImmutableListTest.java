/*
 * Exercises ImmutableList through the List contract. A one-element list equals and hashes like any
 * equal List, refuses every change through itself and its iterators, and rejects null with the
 * failing index in the message. The second test checks that sub lists are views sharing the
 * parent's array, with their bounds, searches, copies and iterators. Full and empty ranges must
 * return shared instances.
 */
package collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;

import org.junit.Test;

public class ImmutableListTest {

    @Test
    public void singletonListIsReadOnlyAndRejectsNull() {
        ImmutableList one = ImmutableList.of("nik");
        assertEquals(1, one.size());
        assertEquals("nik", one.get(0));
        assertTrue(one.contains("nik"));
        // indexOf(null) returns -1 instead of throwing, even though null can never be stored.
        assertEquals(-1, one.indexOf(null));
        assertTrue(one.equals(List.of("nik")));
        assertTrue(one.equals(new LinkedList<>(List.of("nik"))));
        assertFalse(one.equals(new LinkedList<>(List.of("nik", "npwp"))));
        assertEquals(List.of("nik").hashCode(), one.hashCode());
        assertThrows(IndexOutOfBoundsException.class, () -> one.get(1));

        assertThrows(UnsupportedOperationException.class, () -> one.add("x"));
        assertThrows(UnsupportedOperationException.class, () -> one.set(0, "x"));
        assertThrows(UnsupportedOperationException.class, () -> one.remove(0));
        Iterator it = one.iterator();
        it.next();
        assertThrows(UnsupportedOperationException.class, it::remove);
        ListIterator li = one.listIterator();
        assertThrows(UnsupportedOperationException.class, () -> li.add("x"));
        assertThrows(UnsupportedOperationException.class, () -> li.set("x"));

        NullPointerException npe = assertThrows(NullPointerException.class, () -> ImmutableList.of(null));
        assertEquals("at index 0", npe.getMessage());
    }

    @Test
    public void subListsAreViewsOfTheirParent() {
        ImmutableList list = ImmutableList.asImmutableList(new Object[] {1, 2, 3, 2, 5}, 5);
        ImmutableList middle = list.subList(1, 4);
        assertEquals(Arrays.asList(2, 3, 2), middle);
        assertEquals(Arrays.asList(3), middle.subList(1, 2));
        // Start 1 and end 4 are positions in the shared five-element array, offset 1 plus length
        // 3.
        assertEquals(1, middle.internalArrayStart());
        assertEquals(4, middle.internalArrayEnd());
        assertSame(list.internalArray(), middle.internalArray());
        // A full range returns the list itself and an empty range the shared EMPTY, not new views.
        assertSame(list, list.subList(0, 5));
        assertSame(RegularImmutableList.EMPTY, list.subList(2, 2));
        // Searches use view indices: 2 sits at parent indices 1 and 3, which are 0 and 2 here.
        assertEquals(0, middle.indexOf(2));
        assertEquals(2, middle.lastIndexOf(2));
        assertEquals(Arrays.asList(2, 3, 2), Arrays.asList(middle.toArray()));
        Object[] dst = {0, 0, 0, 0, 0, 0, 0};
        // copyIntoArray returns the next free slot. Three elements written from slot 1 return 4,
        // and three more from slot 4 return 7, leaving slot 0 untouched.
        assertEquals(4, middle.copyIntoArray(dst, 1));
        assertEquals(7, ImmutableList.asImmutableList(new Object[] {1, 2, 3}, 3).copyIntoArray(dst, 4));
        assertEquals(Arrays.asList(0, 2, 3, 2, 1, 2, 3), Arrays.asList(dst));
        assertThrows(IndexOutOfBoundsException.class, () -> middle.get(3));
        assertThrows(IndexOutOfBoundsException.class, () -> list.subList(3, 6));

        // The iterator starts before view index 1; previous right after next returns the same
        // element again.
        ListIterator it = middle.listIterator(1);
        assertEquals(3, it.next());
        assertEquals(3, it.previous());
        assertEquals(2, it.previous());
        assertFalse(it.hasPrevious());
        assertThrows(NoSuchElementException.class, it::previous);
        // Every empty list hands out one shared list iterator instance.
        assertSame(RegularImmutableList.EMPTY.listIterator(), ImmutableList.asImmutableList(new Object[0], 0).listIterator());
        assertFalse(RegularImmutableList.EMPTY.iterator().hasNext());
    }
}
