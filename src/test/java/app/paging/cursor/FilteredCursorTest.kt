/*
 * Checks that FilteredCursor keeps only items that accept approves, and pulls whole source pages
 * until the requested size is reached.
 */
package app.paging.cursor

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class FilteredCursorTest {

    @Test
    fun dropsRejectedItemsAndPullsWholePagesUntilThePageIsFilled() {
        val pages = ArrayDeque(listOf(listOf(1, 2, 3), listOf(5, 7), listOf(8, 10, 12, 14), listOf(16)))
        val source = object : Cursor2<Int> {
            override fun hasNext(): Boolean = pages.isNotEmpty()
            override fun next(): List<Int> = pages.removeFirst()
        }
        val evens = object : FilteredCursor<Int>(source, 2) {
            override fun accept(item: Int): Boolean = item % 2 == 0
        }

        // With page size 2, the first source page yields 2, the second yields nothing, and the
        // third yields four evens. That whole page is kept, giving five items, and 16 waits for
        // the next call.
        assertEquals(listOf(2, 8, 10, 12, 14), evens.next())
        assertEquals(listOf(16), evens.next())
        assertFalse(evens.hasNext())
    }
}
