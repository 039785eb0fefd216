/*
 * Defines a cursor that hands out its items one list at a time.
 */
package app.paging.cursor

interface Cursor2<T> {
    fun hasNext(): Boolean
    operator fun next(): List<T>
}
