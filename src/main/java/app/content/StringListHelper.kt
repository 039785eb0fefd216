/*
 * Small string helpers for taking the first CSV item and tidying word spacing.
 */
package app.content

class StringListHelper {
    fun firstCsvItem(s: String): String {
        return s.split(",").first()
    }

    /**
     * "  hello   world " gives "Hello World".
     */
    fun normalizeWhitespace(s: String): String {
        return s.split(" ")
            .filterNot { it.isEmpty() }
            .map { it.capitalize() }
            .joinToString(" ")
            .trim()
    }
}
