package content.resolve

import android.content.Intent
import android.net.Uri

open class DeepLinkParser {

    @JvmField val tag: String = DeepLinkParser::class.java.simpleName

    /**
     * Tracks the pending deep-link action and hands it to its action handler. The plain parser has
     * none; DeeplinkSetup supplies one backed by TVDeeplinkActionHandler.
     */
    open val deeplinkHolder: SeekActionTracker? = null

    /**
     * The "deep_link_url" extra takes precedence over intent data.
     */
    fun parseDeepLink(intent: Intent): Uri? {
        return if (intent.hasExtra("deep_link_url")) {
            Uri.parse(intent.extras!!.getString("deep_link_url"))
        } else intent.data
    }
}
