/*
 * Checks IndexedIterator over an IndexedMap, where index 0 yields keys and 1 yields values, and
 * over an IndexedSet. In both cases remove drops the last returned element from the backing
 * collection.
 */
package app.iterators

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class IndexedIteratorTest {
    @Test
    fun walksKeysValuesAndSetWithRemove() {
        val map = IndexedMap().apply { put("a", 1); put("b", 2); put("c", 3) }
        val values = IndexedIterator(map, 1)
        // Before the first next there is no element to remove, so remove must throw.
        assertThrows(IllegalStateException::class.java) { values.remove() }
        while (values.hasNext()) if (values.next() == 2) values.remove()
        assertEquals(listOf("a", "c", 1, 3), IndexedIterator(map, 0).asSequence().toList() + IndexedIterator(map, 1).asSequence().toList())
        val set = IndexedSet().apply { add("x"); add("y") }
        val it = IndexedIterator(set)
        it.next()
        it.remove()
        assertEquals(listOf("y"), it.asSequence().toList())
    }
}
