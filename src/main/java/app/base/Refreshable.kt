/*
 * Single-method contract for objects that reload their data on request.
 */
package app.base

interface Refreshable {
    fun refresh()
}
