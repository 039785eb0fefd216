/*
 * Builds the parameter set for a recommendation call. Only keys in supportedParamKeys count as
 * valid, the length defaults to 50 and start_index starts at "0". addParam merges values into a
 * comma-separated set. withDefaultParams fills device, region, length, offset and parental rating
 * from app state.
 */
package app.datasource

import app.content.AppUtils
import app.content.FilterManager
import app.paging.PagingParams
import com.symerex.client.connect.core.AppManager

class RecommendationRequest: PagingParams() {
    companion object {
        private val supportedParamKeys = arrayOf(
            "recommendation_type",
            "device",
            "region",
            "length",
            "start_index",
            "parental_rating",
            "availability",
            "genre",
            "network",
            "offer_id",
            "provider_categories",
            "is_out_of_home_enabled",
            "exclude_genre"
        )
    }
    @JvmField var recommendationType: String? = null
    @JvmField var device: String? = null
    @JvmField var region: String? = null
    @JvmField var genre: String? = null
    @JvmField var profileId: String? = null
    var includeAll = true

    init {
        length = 50
        setParam("start_index", 0.toString())
    }

    override fun isValidParam(param: String): Boolean {
        return param in supportedParamKeys
    }

    override val offset: Int?
        get() {
            // The offset is read back from the stored start_index string. It is null when the key
            // is absent, and a non-numeric value makes toInt throw NumberFormatException.
            return get("start_index")?.toInt()
        }

    fun setParam(field: String, value: String?): RecommendationRequest {
        putIfValid(field, value)
        return this
    }

    /**
     * Adds input to the comma-separated values of key; null or empty input leaves it unchanged.
     */
    fun addParam(key: String, input: String?): RecommendationRequest {
        val currentAttrs = get(key)
        if (!input.isNullOrEmpty()) {
            if (currentAttrs.isNullOrEmpty()) setParam(key, input)
            else {
                // The existing values are split into a HashSet, so repeats are dropped. For
                // example, "a,b" plus "b" still holds only a and b. The joined order follows the
                // set and need not match insertion order.
                val list = currentAttrs.split(",").toHashSet()
                list.add(input)
                setParam(key, list.joinToString(","))
            }
        }
        return this
    }

    /*
     * Adds the default parameters
     */
    fun withDefaultParams() : RecommendationRequest {
        setParam("device", AppManager.getDeviceName())
        setParam("region", AppUtils.getUserRegions2())
        setParam("length", 50.toString())
        // The current offset is stored again, so a request that has already been paged keeps its
        // start position when defaults are applied.
        setParam("start_index", offset.toString())
        setParam("parental_rating", FilterManager.getFirstChildProtectionRating())
        return this
    }
}
