/*
 * Holds the integer diagnostic codes that the method-name map assigns and that the exception
 * wrappers report for failed network calls.
 */
package com.symerex.client.rest.diagcodes

class DiagnosticCodes {
    object Network {
        /**
         * 0x01 and 0x02 are hex literals equal to 1 and 2; all other values are decimal and are
         * not in numeric order, so check the whole object for clashes before adding a code.
         */
        const val NETWORK_NOT_AVAILABLE = 0x01
        const val CLIENT_CONFIG = 0x02
        const val APP_UPGRADE = 4
        const val APP_VERSION_UPGRADE = 5

        const val CURRENT_PROFILE = 7
        const val LIST_OF_PROFILES = 8
        const val SWITCH_PROFILES = 9

        const val GET_PURCHASED = 10

        const val GET_PROGRAMS = 11
        const val ONDEMAND_SERIES_DETAILS = 12
        const val SERIES_DETAILS_v2 = 19
        const val GET_CATCHUP_DETAILS = 6

        const val TILE_FEATURED_LIST_V2 = 16
        const val OFFER_IDS = 13
        const val OFFER_DETAILS = 15

        const val GET_ALERTS = 18
        const val GET_POPULARITY_RECOMMENDATION = 17
        /**
         * Codes run from 1 to 35 and from 801 to 827; SEARCH_SUGGEST and
         * GET_RECOMMENDATIONS_WITH_FILTERS sit in the 800 range although the mapper lists them
         * with the guide calls.
         */
        const val SEARCH_SUGGEST = 808
        const val GET_RECOMMENDATIONS_WITH_FILTERS = 809
        const val SEARCH_DETAILS = 29
        const val SEARCH = 24
        const val SEARCH_SHARED_DETAILS_V2 = 33
        // network request

        const val GEO_FENCE_CHECK = 34 // geofence check

        // network requests
        const val GET_TEMPLATE = 32 // template

        const val BUFFER_TIMEOUT = 826
        const val NETWORK_CHECK = 820
        const val TIMEOUT = 823
        const val NETWORK_DISCONNECTED = 827
        const val NO_INTERNET = 825

        const val GET_RECOMMENDATIONS = 22
        const val SHARED_REF_DETAILS = 21
        const val GET_NETWORKS = 23
        const val GET_RECENTS = 35

        // guide
        const val USAGE_SUMMARY = 27
        const val ALL_RECORDINGS = 28

        // network requests
        const val REGISTER_DEVICE = 804
        const val DEREGISTER_DEVICE = 805
        const val ACCOUNT_PIN = 806
        const val PARENTAL_CONTROL = 807
        const val REMOTE_LOGGING_CONFIG = 801
        const val STATIC_DICTIONARY = 802
    }
}
