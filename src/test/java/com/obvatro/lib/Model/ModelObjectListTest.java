/*
 * Checks that a ModelObjectList keeps removed elements in a separate deleted list until they are
 * undeleted, and replaces an element with the same id in place. It also copies both lists and
 * sorts by a named field. The list counts as dirty while it has deleted items or dirty elements.
 */
package com.obvatro.lib.Model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvatro.lib.testmodel.Item;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class ModelObjectListTest {

    /**
     * Marks each item clean before adding it, so the list starts clean and any later dirtiness
     * comes only from the steps under test.
     */
    private static ModelObjectList<Item> clean(Item... items) {
        ModelObjectList<Item> list = new ModelObjectList<Item>();
        for (Item item : items) {
            item.setDirty(false);
            list.add(item);
        }
        return list;
    }

    private static List<String> names(List<? extends Object> items) {
        List<String> ret = new ArrayList<String>();
        for (Object item : items) {
            ret.add(((Item) item).getName());
        }
        return ret;
    }

    @Test
    void removedItemsAreTrackedUntilUndeleted() {
        Item one = new Item(1, "One");
        Item two = new Item(2, "Two");
        Item three = new Item(3, "Three");
        ModelObjectList<Item> list = clean(one, two, three);
        assertFalse(list.isDirty());

        // Lookup by the string "2" finds the item whose id is the number 2.
        assertSame(two, list.getModelObjectById("2"));
        assertSame(two, list.removeModelObjectById(2));
        assertSame(one, list.removeModelObjectByIndex(0));
        assertNull(list.removeModelObjectById(99));
        assertEquals(Arrays.asList("Three"), names(list));
        // Deleted items are kept in the order in which they were removed.
        assertEquals(Arrays.asList("Two", "One"), names(list.getDeletedItems()));
        assertTrue(list.isDirty());

        list.undelete(two);
        list.undelete(one);
        assertEquals(0, list.deletedSize());
        assertFalse(list.isDirty());
        // Undeleting appends each item to the end in the order undeleted, and with the deleted
        // list empty and every item clean, the list is clean again.
        assertEquals(Arrays.asList("Three", "Two", "One"), names(list));
    }

    @Test
    void addOrReplaceSwapsTheSameIdWithoutDeleting() {
        ModelObjectList<Item> list = clean(new Item(1, "One"), new Item(2, "Two"));
        Item newTwo = new Item(2, "New two");

        list.addOrReplaceMo(newTwo);
        list.addOrReplaceMo(new Item(3, "Three"));

        // The item with id 2 is replaced at its own position, and the new id 3 is appended.
        assertEquals(Arrays.asList("One", "New two", "Three"), names(list));
        assertEquals(0, list.deletedSize());
        assertTrue(list.isDirty(), "the new elements are dirty");
    }

    @Test
    void clearMovesEveryItemToTheDeletedItems() {
        ModelObjectList<Item> list = clean(new Item(1, "One"), new Item(2, "Two"));
        list.clear();
        assertTrue(list.isEmpty());
        assertEquals(Arrays.asList("One", "Two"), names(list.getDeletedItems()));
        assertTrue(list.isDirty());
    }

    @Test
    void copyCopiesItemsAndDeletedItems() {
        ModelObjectList<Item> list = clean(new Item(1, "One"), new Item(2, "Two"));
        list.removeModelObjectById(1);

        // copy returns a raw list whose elements are different objects from the originals, and the
        // deleted items come across too.
        ModelObjectList copy = list.copy();

        assertEquals(Arrays.asList("Two"), names(copy));
        assertEquals(Arrays.asList("One"), names(copy.getDeletedItems()));
        assertNotSame(list.get(0), copy.get(0));
    }

    @Test
    void sortOnFieldPutsNullsFirstAndReversesDescending() {
        Item b = new Item(1, "B");
        Item none = new Item();
        none.setId(2);
        Item a = new Item(3, "A");
        ModelObjectList<Item> list = clean(b, none, a);

        list.sortOnField("Name", true);
        // The item with no name sorts first in ascending order, and descending reverses the whole
        // order, so it ends last.
        assertEquals(Arrays.asList(null, "A", "B"), names(list));

        list.sortOnField("Name", false);
        assertEquals(Arrays.asList("B", "A", null), names(list));
    }
}
