/*
 * Builds the parameter set for a paged search query. Chainable setters write string values through
 * putIfValid, and the enums' toString gives the value that is sent. A new request starts at offset
 * 0 with length 100. Multi-valued fields such as ref_types are kept as comma-separated lists.
 */
package com.symerex.client.connect.core.ondemand

import app.content.FilterManager
import app.content.QueryParams
import app.paging.PagingParams
import app.track.model.StringUtils

class SearchRequest() : PagingParams() {

    enum class RefType(@JvmField val value: String) {
        VOD("vod"),
        SERIES("series"),
        CHANNEL("channel"),
        PROGRAM("program");

        override fun toString(): String {
            return value
        }
    }

    enum class RecommendationType(@JvmField val value: String) {
        SERIES("series"),
        MOVIE("movie"),
        CLIP("clip");

        override fun toString(): String {
            return value
        }
    }

    enum class Facet(@JvmField val value: String) {
        GENRE_LIST("genre_list"),
        NETWORK("network"),
        PROVIDER_NETWORKS("provider_networks"),
        CATEGORY("category");

        override fun toString(): String {
            return value
        }
    }

    @JvmField var hasMore = false
    @JvmField var profileId: String? = null
    @JvmField var includeOffers = false
    /**
     * When set, channel hits are not picked as a result (see ContentPicker.pickContent).
     */
    var excludeChannels = false

    /**
     * this() runs first, so the init defaults are in place and any offset or other key in
     * queryParams overwrites them.
     */
    constructor(queryParams: QueryParams) : this() {
        params.putAll(queryParams.params)
    }

    init {
        putIfValid("offset", 0.toString())
        length = 100
    }

    fun setPaging(offset: Int, length: Int): SearchRequest {
        setParam("offset", offset.toString())
        setParam("length", length.toString())
        return this
    }

    fun setLongParam(field: String, value: Long): SearchRequest {
        setParam(field, value.toString())
        return this
    }

    fun setParam(field: String, value: String?): SearchRequest {
        putIfValid(field, value)
        return this
    }

    /**
     * Unlike setParam, these two return putIfValid's own result instead of the request, so they
     * can't be chained.
     */
    fun putParam(field: String, value: String?) = putIfValid(field, value)

    fun putString(field: String, value: String?) = putIfValid(field, value)

    fun getRefTypes(): String? {
        return get("ref_types")
    }

    /**
     * Each comma-separated entry is upper-cased and looked up by enum name, e.g. "vod,series"
     * gives {VOD, SERIES}; an entry that matches no name makes valueOf throw
     * IllegalArgumentException.
     */
    fun getRefTypeSet(): Set<RefType> {
        return StringUtils.csvToList(getRefTypes()).map { RefType.valueOf(it.toUpperCase()) }.toHashSet()
    }

    fun setRegion(region: String): SearchRequest {
        setParam("regions", region)
        return this
    }

    fun setQuery(queryString: String): SearchRequest {
        setParam("q", queryString)

        return this
    }

    fun setOfferIds(): SearchRequest {
        putIfValid("offer_ids", FilterManager.getDefaultRating())
        return this
    }

    /**
     * Add an @param input attribute to a field of search request: field:attr1,attr2,attr3...
     *
     * @param key Search Request field.
     * @param input Search request field attribute to add.
     */
    fun addParam(key: String, input: String?): SearchRequest {
        val currentAttrs = get(key)
        if (!input.isNullOrEmpty()) {
            if (currentAttrs.isNullOrEmpty()) setParam(key, input)
            else {
                // Passing through a HashSet drops a repeated input, e.g. "vod,series" plus "vod"
                // stays two entries, but the joined order is not guaranteed to match the old one.
                val list = currentAttrs?.split(",")?.toHashSet()
                list?.add(input)
                setParam(key, StringUtils.join(list, ","))
            }
        }
        return this
    }

    fun setSort(sortByInput: String, direction: String): SearchRequest {
        setParam("sort_by", sortByInput)
        setParam("sort_direction", direction)

        return this
    }

    fun setRefType(type: RefType): SearchRequest {
        addParam("ref_types", type.value)
        return this
    }
}
