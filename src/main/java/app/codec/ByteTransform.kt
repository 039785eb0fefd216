/*
 * Declares a single operation that turns one byte array into another.
 */
package app.codec

interface ByteTransform {
    fun transform(data: ByteArray): ByteArray
}
