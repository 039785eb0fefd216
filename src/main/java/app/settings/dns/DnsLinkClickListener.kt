/*
 * Click listener that builds a deep-link URL starting from DeepLinkUrls.baseUrl() and opens it
 * with ActivityLauncher.
 */
package app.settings.dns

import android.view.View
import app.base.AppStrings
import app.deeplink2.ActivityLauncher
import app.deeplink2.DeepLinkUrls
import app.util.appendResString
import com.symerex.client.connect.mobile.settings.DnsFragment

class DnsLinkClickListener(private val fragment: DnsFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        val activity = fragment.activity
        val builder = StringBuilder().append(DeepLinkUrls.baseUrl())
        // appendResString gets the builder, the DNS path resource, the separator "?" and the query
        // isDeepLink=false. The fragment's activity may be null once the fragment is detached.
        ActivityLauncher.startUri(activity, appendResString(DeepLinkUrls.appContext, AppStrings.path_dns_link, builder, "?", "isDeepLink=false"))
    }
}
