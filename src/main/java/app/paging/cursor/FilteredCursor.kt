/*
 * Pulls pages from the wrapped cursor and keeps the items that accept approves, until pageSize is
 * reached or the source ends; the result is not trimmed, so it may be larger than pageSize or
 * empty.
 */
package app.paging.cursor

abstract class FilteredCursor<T>(private val cursor: Cursor2<T>, private val pageSize: Int) :
    Cursor2<T> {
    override fun hasNext(): Boolean = cursor.hasNext();
    override operator fun next(): List<T> {
        val buffer: MutableList<T> = mutableListOf()

        //get more stuff if not enough in buffer
        while(buffer.size < pageSize && hasNext()) {
            val myNextPage = cursor.next();
            buffer.addAll(myNextPage.filter {accept(it)});
        }

        return buffer
    }

    abstract fun accept(item: T): Boolean

}
