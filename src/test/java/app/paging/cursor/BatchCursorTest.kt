/*
 * Checks that BatchCursor regroups the pages of a source Cursor2 into lists of the given size. It
 * pulls further pages as needed, passes over empty ones, and serves a shorter final list once the
 * source runs out.
 */
package app.paging.cursor

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class BatchCursorTest {

    /**
     * A Cursor2 over fixed pages; each next hands out the next whole page.
     */
    private class ListCursor(pages: List<List<Int>>) : Cursor2<Int> {
        private val remaining = ArrayDeque(pages)
        override fun hasNext(): Boolean = remaining.isNotEmpty()
        override fun next(): List<Int> = remaining.removeFirst()
    }

    @Test
    fun regroupsPagesIntoFixedSizeBatchesAndKeepsTheLeftover() {
        val cursor = BatchCursor(ListCursor(listOf(listOf(1, 2), listOf(3, 4, 5, 6, 7), emptyList(), listOf(8))), 3)

        assertEquals(listOf(1, 2, 3), cursor.next())
        assertEquals(listOf(4, 5, 6), cursor.next())
        assertTrue(cursor.hasNext())
        // The empty page is skipped, and 7 and 8 form the short final batch.
        assertEquals(listOf(7, 8), cursor.next())
        assertFalse(cursor.hasNext())
    }

    @Test
    fun leftoverOfAnExhaustedSourceIsStillServed() {
        val cursor = BatchCursor(ListCursor(listOf(listOf(1, 2, 3, 4, 5))), 2)

        assertEquals(listOf(1, 2), cursor.next())
        assertEquals(listOf(3, 4), cursor.next())
        // The source is exhausted after its only page, yet hasNext stays true while 5 is still
        // held.
        assertTrue(cursor.hasNext())
        assertEquals(listOf(5), cursor.next())
        assertFalse(cursor.hasNext())
    }
}
