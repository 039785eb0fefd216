package app.cache

import okhttp3.Response

/**
 * put takes a String response, but get2 returns a c0_2 or null.
 */
interface Cache {
    fun put(url: Response, response: String)
    fun get2(key: Response): Response?
    fun refresh()
    fun clear()
}
