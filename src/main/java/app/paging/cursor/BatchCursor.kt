/*
 * Regroups the wrapped cursor's pages into lists of pageSize items, where only the last list can
 * be shorter; surplus items wait in buffer, which hasNext also checks.
 */
package app.paging.cursor

class BatchCursor<T>(private val cursor: Cursor2<T>, private val pageSize: Int) : Cursor2<T> {
    private var buffer: MutableList<T> = mutableListOf()

    override fun hasNext(): Boolean = buffer.isNotEmpty() || cursor.hasNext();
    override operator fun next(): List<T> {
        val batch = buffer;

        //get more stuff if not enough in buffer
        while(batch.size < pageSize && cursor.hasNext()) {
            val myNextPage = cursor.next();
            batch.addAll(myNextPage);
        }

        // Example with pageSize 3: inner pages of 2 and 2 give 4 items, so 3 are returned and 1
        // waits for the next call.
        if (batch.size > pageSize) {
            //trim off excess
            buffer = batch.subList(pageSize, batch.size)
            return batch.take(pageSize)
        } else {
            buffer = mutableListOf()
            return batch
        }
    }

}
