/*
 * Maps Retrofit interface method names to network diagnostic codes through one shared HashMap,
 * which is filled on the first lookup that finds it empty. getDiagnosticCode takes the Invocation
 * that Retrofit tags on each request, reads the Java method's simple name and passes it to
 * getDiagnosticCodes, which calls buildMapOfApiMethodToCode when needed. That builder clears the
 * map, adds the general entries, then calls mapOfGuideApisToDiagnosCode for the guide entries. A
 * new API method gets a code only through an entry in one of the two builders.
 */
package com.symerex.client.rest.diagcodes

import java.util.HashMap
import retrofit2.Invocation

/**
 * Keyed by method name only, so methods with the same name in different interfaces, or overloads,
 * get the same code.
 */
val diagnosticCodesMap = HashMap<String, Int?>()

fun buildMapOfApiMethodToCode() {
    diagnosticCodesMap.clear()
    diagnosticCodesMap["getClientConfig"] = DiagnosticCodes.Network.CLIENT_CONFIG
    diagnosticCodesMap["checkForAppUpgrade"] = DiagnosticCodes.Network.APP_UPGRADE
    diagnosticCodesMap["checkForAppVersionUpgrade"] = DiagnosticCodes.Network.APP_VERSION_UPGRADE
    diagnosticCodesMap["getCurrentProfile"] = DiagnosticCodes.Network.CURRENT_PROFILE
    diagnosticCodesMap["getListOfProfiles"] = DiagnosticCodes.Network.LIST_OF_PROFILES
    diagnosticCodesMap["getPurchased"] = DiagnosticCodes.Network.GET_PURCHASED
    diagnosticCodesMap["getOfferIds"] = DiagnosticCodes.Network.OFFER_IDS
    diagnosticCodesMap["getOfferDetailsObservable"] = DiagnosticCodes.Network.OFFER_DETAILS
    diagnosticCodesMap["getTemplate"] = DiagnosticCodes.Network.GET_TEMPLATE
    diagnosticCodesMap["registerDevice"] = DiagnosticCodes.Network.REGISTER_DEVICE
    diagnosticCodesMap["deregisterDevice"] = DiagnosticCodes.Network.DEREGISTER_DEVICE
    diagnosticCodesMap["isGeoFenced"] = DiagnosticCodes.Network.GEO_FENCE_CHECK
    diagnosticCodesMap["getRemoteLoggingConfig"] = DiagnosticCodes.Network.REMOTE_LOGGING_CONFIG
    // Shares REMOTE_LOGGING_CONFIG (801) with getRemoteLoggingConfig, so the code alone does not
    // tell the two calls apart.
    diagnosticCodesMap["getRemoteLoggingConfigWithPartnerId"] = DiagnosticCodes.Network.REMOTE_LOGGING_CONFIG
    diagnosticCodesMap["getStaticDictionary"] = DiagnosticCodes.Network.STATIC_DICTIONARY
    diagnosticCodesMap["updateAccountPin"] = DiagnosticCodes.Network.ACCOUNT_PIN
    diagnosticCodesMap["updateParentalControl"] = DiagnosticCodes.Network.PARENTAL_CONTROL

    // guide APIs
    mapOfGuideApisToDiagnosCode(diagnosticCodesMap)
}

/**
 * A null invocation gives -1, while a method name with no entry gives null; for a method named
 * "search" the result is 24.
 */
fun getDiagnosticCode(invocation: Invocation?): Int? {
    if (invocation == null) {
        return -1
    }
    val apiName = invocation.method().name
    return getDiagnosticCodes(apiName)
}

fun getDiagnosticCodes(apiName: String): Int? {
    // Any empty state, including one left by an outside clear(), causes a full rebuild before the
    // read.
    if (diagnosticCodesMap.isEmpty()) {
        // initialize map once
        buildMapOfApiMethodToCode()
    }
    return diagnosticCodesMap[apiName]
}

/**
 * Writes into the map it is given; because it runs last in the builder, an entry here overwrites
 * any earlier entry with the same key.
 */
fun mapOfGuideApisToDiagnosCode(diagnosticCodesMap: HashMap<String, Int?>) {
    diagnosticCodesMap["switchProfile"] = DiagnosticCodes.Network.SWITCH_PROFILES
    diagnosticCodesMap["getListAllRecording"] = DiagnosticCodes.Network.ALL_RECORDINGS
    diagnosticCodesMap["getRecordingUsageSummary"] = DiagnosticCodes.Network.USAGE_SUMMARY
    diagnosticCodesMap["getPrograms"] = DiagnosticCodes.Network.GET_PROGRAMS
    diagnosticCodesMap["getCatchupDetails"] = DiagnosticCodes.Network.GET_CATCHUP_DETAILS
    diagnosticCodesMap["searchSuggestions"] = DiagnosticCodes.Network.SEARCH_SUGGEST
    diagnosticCodesMap["getTileListV2"] = DiagnosticCodes.Network.TILE_FEATURED_LIST_V2
    diagnosticCodesMap["getAlerts"] = DiagnosticCodes.Network.GET_ALERTS
    diagnosticCodesMap["searchDetailsWithSharedGroupingV2"] = DiagnosticCodes.Network.SEARCH_SHARED_DETAILS_V2
    diagnosticCodesMap["searchDetails"] = DiagnosticCodes.Network.SEARCH_DETAILS
    diagnosticCodesMap["search"] = DiagnosticCodes.Network.SEARCH
    diagnosticCodesMap["getSeriesDetails"] = DiagnosticCodes.Network.ONDEMAND_SERIES_DETAILS
    diagnosticCodesMap["getPopularityRecommendations"] = DiagnosticCodes.Network.GET_POPULARITY_RECOMMENDATION
    diagnosticCodesMap["getRecommendationsWithFilters"] = DiagnosticCodes.Network.GET_RECOMMENDATIONS_WITH_FILTERS
    diagnosticCodesMap["getSharedRefDetails"] = DiagnosticCodes.Network.SHARED_REF_DETAILS
    diagnosticCodesMap["getNetworks"] = DiagnosticCodes.Network.GET_NETWORKS
    diagnosticCodesMap["getRecommendations"] = DiagnosticCodes.Network.GET_RECOMMENDATIONS
    diagnosticCodesMap["getSeriesDetailsV2"] = DiagnosticCodes.Network.SERIES_DETAILS_v2
    diagnosticCodesMap["getRecents"] = DiagnosticCodes.Network.GET_RECENTS
}
