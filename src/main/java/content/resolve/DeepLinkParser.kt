package content.resolve

import android.content.Intent
import android.net.Uri

open class DeepLinkParser {

    val tag: String = DeepLinkParser::class.java.simpleName

    /**
     * The "deep_link_url" extra takes precedence over intent data.
     */
    fun parseDeepLink(intent: Intent): Uri? {
        return if (intent.hasExtra("deep_link_url")) {
            Uri.parse(intent.extras!!.getString("deep_link_url"))
        } else intent.data
    }
}
