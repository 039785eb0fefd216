/*
 * Request body that replays bytes already written to a buffer; its length comes from the buffer
 * and its content type from the delegate.
 */
package app.overrides.v1

import okhttp3.MediaType
import okhttp3.RequestBody
import okio.Buffer
import okio.BufferedSink

class BufferedRequestBody(val delegate: RequestBody, val buffer: Buffer) : RequestBody() {

    override fun contentType(): MediaType? {
        return delegate.contentType()
    }

    override fun contentLength(): Long {
        return buffer.size
    }

    override fun writeTo(sink: BufferedSink) {
        // snapshot copies the bytes without draining the buffer, so the body can be written more
        // than once.
        sink.write(buffer.snapshot())
    }
}
