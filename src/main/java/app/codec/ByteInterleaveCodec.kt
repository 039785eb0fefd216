package app.codec

import kotlin.experimental.xor

class ByteInterleaveCodec(private val base64: ByteTransform) {
    fun unpackString(string: String): ByteArray {
        return base64.transform(string.toByteArray(kotlin.text.Charsets.UTF_8)).let { bytes ->
            // Odd positions go to the key half and even positions to the data half,
            // each spilling into the other once it is full.
            val half = bytes.size / 2
            val firstHalf = ByteArray(bytes.size - half)
            val secondHalf = ByteArray(half)
            var firstHalfCount = 0
            var secondHalfCount = 0
            for ((i, b) in bytes.withIndex()) {
                if (secondHalfCount != secondHalf.size && (i and 0x01 != 0 || firstHalfCount >= firstHalf.size)) {
                    secondHalf[secondHalfCount++] = b
                } else {
                    firstHalf[firstHalfCount++] = b
                }
            }
            // The data half is XORed with the key half, repeating the key as needed.
            firstHalf.mapIndexed { i, b -> secondHalf[i % half] xor b }.toByteArray()
        }
    }
}
