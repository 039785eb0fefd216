/*
 * Gates Countly analytics behind FeatureFlags.enableCountly: initCountly sets up the shared
 * Countly instance and its options, and onStart2 and onStop2 pass activity start and stop to it.
 * Each method returns without touching Countly when the flag is off.
 */
package app.analytics

import android.app.Activity
import android.content.Context
import com.symerex.client.connect.core.featureflags.FeatureFlags
import ly.count.android.sdk.Countly

object Analytics {
    @JvmStatic
    @Suppress("LongParameterList")
    fun initCountly(context: Context, serverURL: String, appKey: String, deviceID: String, httpPostForced: Boolean, viewTracking: Boolean, loggingEnabled: Boolean) {
        if (!FeatureFlags.enableCountly) {
            return
        }

        // Init runs before the option calls, which act on the same shared instance.
        Countly.sharedInstance().init(context, serverURL, appKey, deviceID)

        with(Countly.sharedInstance()) {
            setHttpPostForced(httpPostForced)
            setViewTracking(viewTracking)
            setLoggingEnabled(loggingEnabled)
            enableCrashReporting()
        }
    }

    @JvmStatic
    fun onStart2(activity: Activity) {
        if (FeatureFlags.enableCountly) {
            Countly.sharedInstance().onStart(activity)
        }
    }

    @JvmStatic
    fun onStop2() {
        if (FeatureFlags.enableCountly) {
            Countly.sharedInstance().onStop()
        }
    }
}
