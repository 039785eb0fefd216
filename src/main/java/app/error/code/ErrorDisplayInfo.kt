/*
 * Contract for what an error screen shows: a message text, integer title and button values, and a
 * code string.
 */
package app.error.code

interface ErrorDisplayInfo {
    val message: String

    val title: Int

    val button: Int

    val code: String
}
