/*
 * Exposes paging values stored as strings in QueryParams as typed properties.
 */
package app.paging

import app.content.QueryParams
import com.symerex.client.rest.MobiRestConnector

open class PagingParams : QueryParams() {
    var length: Int?
        get() {
            val lengthStr = get("length")
            // Integer.parseInt throws NumberFormatException when the stored value is not a number;
            // an absent key gives null.
            return if (lengthStr != null) Integer.parseInt(lengthStr) else null
        }
        set(length) {
            putIfValid("length", length.toString())
        }
    open val offset: Int?
        get() {
            val offsetStr = get("offset")
            return if (offsetStr != null) Integer.parseInt(offsetStr) else null
        }
    var sortOrder: String? = null

    @JvmField var cacheTime = MobiRestConnector.CACHE_TIME_DEFAULT
}
