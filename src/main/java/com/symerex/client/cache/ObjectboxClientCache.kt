/*
 * Caches HTTP response bodies, headers and messages in ObjectBox, keyed by a hash of the request
 * URL, and rebuilds responses from them. All box access runs on a private two-thread pool. The
 * refresh and put methods submit work without waiting, while clear and get block until their task
 * finishes.
 */
package com.symerex.client.cache

import android.content.Context
import android.util.Log
import app.cache.Cache
import app.cache.CallableAction
import app.cache.RunnableAction
import app.subscribe.NumberedThreadFactory
import io.objectbox.BoxStore
import io.objectbox.kotlin.query
import okio.ByteString.Companion.encodeUtf8
import okhttp3.Headers
import okhttp3.Response
import okhttp3.ResponseBody
import java.net.HttpURLConnection.HTTP_OK
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * ObjectBox backed [Cache] implementation, keeping responses for up to [maxAgeSeconds].
 */
internal class ObjectboxClientCache(context: Context, maxAgeSeconds: Int) : Cache {
    /**
     * Both the purge and the lookup compare raw millisecond timestamps against this value, so 60
     * seconds becomes 60000.
     */
    private val maxAgeMillis = TimeUnit.SECONDS.toMillis(maxAgeSeconds.toLong())

    private val objectBox: BoxStore = MyObjectBox
            .builder()
            .name("client-cache")
            .androidContext(context)
            .build()
    private val clientCache = objectBox.boxFor(ClientCacheEntry::class.java)

    /**
     * Two worker threads, named after the Cache interface, serve calls arriving from any thread.
     */
    private val executor = Executors.newFixedThreadPool(
            2,
            NumberedThreadFactory(
                    (Cache::class.java).simpleName))

    override fun refresh() {
        executor
                .submit(RunnableAction {
                    // Rows received before this cutoff are deleted. For example, at 1,000,000 with
                    // a 60000 window, timestamps below 940,000 go.
                    val maxAge = System.currentTimeMillis() - maxAgeMillis
                    val removed = clientCache.query {
                        less(ClientCacheEntry_.timestamp, maxAge)
                    }.remove()
                    Log.d("ClientCache", "Deleting older than $maxAge. Total removed: $removed")
                })
    }

    override fun clear() {
        // Blocking on the future means the box is empty by the time clear returns.
        executor
                .submit(CallableAction {
                    Log.d("ClientCache", "Deleting all entries from client cache")
                    clientCache.removeAll()
                })
                .get()
    }

    override fun put(response: Response, body: String) {
        executor
                .submit(RunnableAction {
                    val key = cacheKeyOf(response)
                    // The existing row's id, or 0 when none matches, makes ObjectBox's put
                    // overwrite that row or insert a new one.
                    val existingEntryId = clientCache.query {
                        equal(ClientCacheEntry_.key, key)
                    }.findIds().getOrElse(0) { 0 }
                    // The stored timestamp is the response's receipt time, not the insert time.
                    clientCache.put(ClientCacheEntry(
                            key = key,
                            id = existingEntryId,
                            message = response.message(),
                            timestamp = response.receivedResponseAtMillis(),
                            body = body,
                            header = response.headers().toString()))
                })
    }

    override fun get(originalResponse: Response): Response? {
        return executor.submit(CallableAction {
            val key = cacheKeyOf(originalResponse)
            clientCache
                    .query {
                        equal(ClientCacheEntry_.key, key)
                        // Only rows newer than the window, counted back from the incoming
                        // response's receipt time, match. When nothing matches, get returns null.
                        greater(ClientCacheEntry_.timestamp, originalResponse.receivedResponseAtMillis() - maxAgeMillis)
                    }
                    .findFirst()?.let { entry ->
                        // Stored headers are one "name: value" pair per line
                        val cachedHeaders = Headers.Builder()
                        // Splitting leaves an empty string after the final newline, which is
                        // skipped.
                        for (line in NEWLINE_REGEX.split(entry.header)) {
                            if (line.isNotEmpty()) {
                                cachedHeaders.add(line)
                            }
                        }
                        originalResponse.newBuilder()
                                .apply {
                                    // The rebuilt response always reports 200 and drops any
                                    // network response. Its body takes the original response's
                                    // content type.
                                    code(HTTP_OK)
                                    message(entry.message)
                                    headers(cachedHeaders.build())
                                    receivedResponseAtMillis(entry.timestamp)
                                    networkResponse(null)
                                    body(ResponseBody.create(originalResponse.body()?.contentType(), entry.body))
                                }
                                .build()
                    }
        }).get()
    }

    /**
     * The key is the lowercase hex MD5 of the full URL, so the request method and headers play no
     * part in it.
     */
    private fun cacheKeyOf(response: Response): String =
            response.request().url().toString().encodeUtf8().md5().hex()

    companion object {
        private val NEWLINE_REGEX = Regex.fromLiteral("\n")
    }
}
