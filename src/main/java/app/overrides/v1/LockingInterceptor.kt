package app.overrides.v1

import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Response
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock

/**
 * Makes a call to a URL wait while another call to the same URL is already running.
 * There is one lock per URL, and it is dropped once a call to that URL has finished.
 */
class LockingInterceptor : Interceptor {

    companion object {

        /**
         * Keyed by URL and kept in the companion, so every instance shares one map. It is always
         * accessed while synchronized on itself. A null URL is a key of its own.
         */
        private val locks: MutableMap<HttpUrl?, Lock> = mutableMapOf()

    }

    private fun lockFor(url: HttpUrl?): Lock {
        // Lookup and insert happen under one monitor, so concurrent lookups of a URL already in
        // the map get the same lock.
        synchronized(locks) {
            var lockForUrl = locks[url]
            if (lockForUrl == null) {
                lockForUrl = ReentrantLock()
                locks[url] = lockForUrl
            }

            return lockForUrl
        }
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val url = chain.request()?.url()
        val lock: Lock = lockFor(url)
        lock.lock()

        try {
            return chain.proceed(chain.request())

        } finally {

            // The entry is removed while the lock is still held, so a lookup after this point
            // creates a fresh lock for the URL.
            synchronized(locks) {
                locks.remove(url)
            }
            lock.unlock()

        }
    }

}
