/*
 * Callable that fetches AdvertisingIdClient info for the AppInfo context; the call blocks and
 * belongs off the main thread.
 */
package app.content

import com.google.android.gms.ads.identifier.AdvertisingIdClient
import java.util.concurrent.Callable

class ContextCallable<V>(val appInfo: AppInfo) : Callable<Any> {

    override fun call(): Any? {
        return AdvertisingIdClient.getAdvertisingIdInfo(appInfo.context)
    }

}
