/*
 * Byte transform that Base64-decodes its input using Android's DEFAULT flags.
 */
package app.content

import android.util.Base64
import app.codec.ByteTransform

object Base64Decoder : ByteTransform {
    override fun transform(byteArray: ByteArray): ByteArray {
        return Base64.decode(byteArray, Base64.DEFAULT)
    }
}
