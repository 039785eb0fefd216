package app.cache

import okhttp3.Response

/**
 * put takes a String response, but get returns a Response or null.
 */
interface Cache {
    fun put(url: Response, response: String)
    fun get(key: Response): Response?
    fun refresh()
    fun clear()
}
