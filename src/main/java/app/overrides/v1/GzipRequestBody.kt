/*
 * Wraps a request body and gzip-compresses whatever it writes, keeping the delegate's content
 * type.
 */
package app.overrides.v1

import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink
import okio.GzipSink
import okio.buffer

class GzipRequestBody(val delegate: RequestBody?) : RequestBody() {

    override fun contentType(): MediaType? {
        return delegate?.contentType()
    }

    override fun writeTo(sink: BufferedSink) {
        val gzipDelegate = GzipSink(sink).buffer()
        delegate?.writeTo(gzipDelegate)
        // Closing writes the gzip trailer into the sink; without it the compressed stream would be
        // incomplete.
        gzipDelegate.close()
    }

    override fun contentLength(): Long {
        return -1 // Length unknown (streaming compression)
    }
}
