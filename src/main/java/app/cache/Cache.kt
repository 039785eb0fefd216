package app.cache

import z.c0_2

/**
 * put takes a String response, but get2 returns a c0_2 or null.
 */
interface Cache {
    fun put(url: c0_2, response: String)
    fun get2(key: c0_2): c0_2?
    fun refresh()
    fun clear()
}
