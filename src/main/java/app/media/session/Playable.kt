/*
 * Declares a read-only flag that implementers use to report whether they are active.
 */
package app.media.session

interface Playable {

    val isActive: Boolean
}
