/*
 * Turns a URL template into QueryParams by parsing its query string and replacing each value that
 * is a whole {NAME} placeholder with live data from app state, time utilities and feature flags. A
 * known placeholder with no data, or an unknown placeholder, removes its parameter; values that
 * are not placeholders pass through unchanged.
 */
package app.content

import app.content.util.ContentUtils
import app.subscribe.TimeUtil
import app.track.model.CollectionUtils as MobiUtil
import com.symerex.client.connect.core.AppManager
import app.content.AppUtils as FeatureFlags

class UrlTemplateResolver {
    fun resolveTemplate(encodedTemplate: String): QueryParams {
        val queryParams = QueryParams()
        queryParams.parseUri(encodedTemplate)
        val params = queryParams.params
        // Matches whole values such as "{REGIONS}" only. parseUri has already URL-decoded the
        // values, so encoded braces match too.
        val rgxPropertyName = Regex("^\\{\\w+\\}$")
        // Iterates over a copy because the loop writes to params and removes from it.
        for (param in HashMap(params).entries) {
            val value = param.value
            if (rgxPropertyName.matches(value)) {
                // "?regions={REGIONS}&x=1&y={FOO}" keeps x=1, substitutes regions and drops y.
                val subst = when (value) {
                    "{REGIONS}" -> FeatureFlags.getUserRegions2()
                    "{DRM_RIGHTS}" -> AppManager.getPlayKey()
                    "{DEVICE}" -> AppManager.getDeviceName()

                    "{OFFER_IDS}" -> {
                        val entitledOffers = VendingSkus.getOwnedSkus()
                        if (MobiUtil.hasItems(entitledOffers)) {
                            MobiUtil.listToCSV(entitledOffers)
                        } else null
                    }
                    "{PARENTAL_RATING}" -> {
                        val firstProtectionRating = FilterManager.getFirstChildProtectionRating()
                        if (MobiUtil.isNotEmpty(firstProtectionRating)) {
                            firstProtectionRating
                        } else null
                    }

                    "{UPCOMING_TIMESLICE}" -> ContentUtils.getServerTimeOffset().toString()
                    "{CATCHUP_TIMESLICE}" -> ContentUtils.getCatchupWindowSeconds().toString()
                    "{LIVE_TIMESLICE}" -> 300L.toString()
                    "{FULL_CATALOG_TIMESLICE}" -> (ContentUtils.getCatchupWindowSeconds() +
                            ContentUtils.getServerTimeOffset()).toString()

                    "{NOW_STARTTIME}" -> TimeUtil.floorToMinutes(TimeUtil.serverNowSeconds(), 5).toString()
                    "{CATCHUP_STARTTIME}" -> ContentUtils.getCatchupStartTime().toString()

                    "{TIMEZONE}" -> if (FeatureFlags.supportsTimezoneFilter()) TimeUtil.timezoneOffset() else null
                    else -> null
                }
                if (subst != null) {
                    // Written straight into the map, so putIfValid's checks do not apply to
                    // substitutions.
                    params[param.key] = subst
                } else {
                    params.remove(param.key)
                }
            }
        }
        return queryParams
    }

}
