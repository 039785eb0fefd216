/*
 * Builds, per instance, a map from retry source to the RetryData registered under it, in order.
 * RetryInterceptorBase takes the first entry whose api string occurs in the request URL. Entries
 * are plain substrings, so short ones such as "auth" or "token" match any URL containing that
 * text.
 */
package app.overrides.v1.retry

import java.util.ArrayList
import java.util.HashMap

/**
 * Registry used by [RetryInterceptorBase]
 * to retrieve the [RetryOption] for a particular request,
 * according to the retry source.
 */
class RetryRegistry {
    /**
     * List order is registration order, which decides the winner when several api strings occur in
     * one URL.
     */
    val retryDataBySource: MutableMap<String, ArrayList<RetryData>> = HashMap()

    init {
        // Launch sequence endpoints get one retry with a published wait and no login requirement.
        register(RetryData("usage_summary.json", "launch_sequence",
                           RetryOption(maxRetries = 1, shouldShowToast = true, retryOnlyIfLoggedIn = false)))
        register(RetryData("url_template.json", "launch_sequence",
                           RetryOption(maxRetries = 1, shouldShowToast = true, retryOnlyIfLoggedIn = false)))
        register(RetryData("client_config.json", "launch_sequence",
                           RetryOption(maxRetries = 1, shouldShowToast = true, retryOnlyIfLoggedIn = false)))
        register(RetryData("subscription.json", "launch_sequence",
                           RetryOption(maxRetries = 1, shouldShowToast = true, retryOnlyIfLoggedIn = false)))
        register(RetryData("free.json", "launch_sequence",
                           RetryOption(maxRetries = 1, shouldShowToast = true, retryOnlyIfLoggedIn = false)))
        register(RetryData("offers.json", "launch_sequence",
                           RetryOption(maxRetries = 1, shouldShowToast = true, retryOnlyIfLoggedIn = false)))
        // Under account, dma.json gets two retries without needing login.
        register(RetryData("dma.json", "account", RetryOption(maxRetries = 2, shouldShowToast = true, retryOnlyIfLoggedIn = false)))
        // Under epg_data, marketing tiles retry once without publishing the wait, unlike
        // details.json.
        register(RetryData("details.json", "epg_data", RetryOption(maxRetries = 1, shouldShowToast = true, retryOnlyIfLoggedIn = false)))
        register(RetryData("outofhome-marketing-tiles.json", "epg_data",
                           RetryOption(maxRetries = 1, shouldShowToast = false, retryOnlyIfLoggedIn = false)))
        // All authentication entries allow two retries with published waits and stop once the user
        // is not logged in.
        register(RetryData("tokens.json", "authentication",
                           RetryOption(maxRetries = 2, shouldShowToast = true, retryOnlyIfLoggedIn = true)))
        register(RetryData("renew.json", "authentication",
                           RetryOption(maxRetries = 2, shouldShowToast = true, retryOnlyIfLoggedIn = true)))
        register(RetryData("validate.json", "authentication",
                           RetryOption(maxRetries = 2, shouldShowToast = true, retryOnlyIfLoggedIn = true)))
        register(RetryData("tokeninfo/user", "authentication",
                           RetryOption(maxRetries = 2, shouldShowToast = true, retryOnlyIfLoggedIn = true)))
        // Registered after tokens.json and tokeninfo/user, so URLs containing those match them
        // first. All carry the same options, so the outcome is unchanged.
        register(RetryData("token", "authentication", RetryOption(maxRetries = 2, shouldShowToast = true, retryOnlyIfLoggedIn = true)))
        register(RetryData("/api/mobi_id", "authentication",
                           RetryOption(maxRetries = 2, shouldShowToast = true, retryOnlyIfLoggedIn = true)))
        // Also matches URLs where "auth" sits inside longer text, such as "oauth", if no earlier
        // entry matched.
        register(RetryData("auth", "authentication", RetryOption(maxRetries = 2, shouldShowToast = true, retryOnlyIfLoggedIn = true)))
        register(RetryData("billingId", "authentication", RetryOption(maxRetries = 2, shouldShowToast = true, retryOnlyIfLoggedIn = true)))
        register(RetryData("access_token", "authentication", RetryOption(maxRetries = 2, shouldShowToast = true, retryOnlyIfLoggedIn = true)))
    }

    /**
     * Appends to the source's list, creating the list on first use. Duplicates are not checked, so
     * registering the same data twice adds it twice.
     */
    private fun register(retryData: RetryData) {
        val endPoints = retryDataBySource[retryData.retrySource]
        when (endPoints) {
            null -> retryDataBySource[retryData.retrySource] = arrayListOf(retryData)
            else -> endPoints.add(retryData)
        }
    }
}
