package app.deeplink

import android.app.Activity
import app.animation.ContentSource
import app.core.deeplink.DeeplinkRouter
import app.tv.mainmenu.UiFragmentInterface
import content.resolve.DeepLinkParser
import content.resolve.SeekActionTracker
import com.symerex.client.connect.core.login.LoginController
import com.symerex.client.connect.core.util.clientconfig.ClientConfig
import com.symerex.client.connect.tv.deeplink.TVDeeplinkActionHandler

/**
 * Deeplink parser whose actions are performed by a [TVDeeplinkActionHandler]
 */
class DeeplinkSetup(private val activity: Activity, private val mUIFragmentInterface: UiFragmentInterface,
                    private val uiActionHandler: ContentSource, loginController: LoginController,
                    clientConfig: ClientConfig) : DeepLinkParser() {
    /**
     * Tag used for logging
     */
    private val TAG = DeeplinkSetup::class.java.simpleName

    /**
     *  Manager object used to perform the actions based on the query objects passed
     */
    override val deeplinkHolder: SeekActionTracker = SeekActionTracker(TVDeeplinkActionHandler(activity, mUIFragmentInterface, uiActionHandler, loginController, clientConfig))

    /**
     * Routes the TV deep-link commands to the handler above
     */
    @JvmField
    val router: DeeplinkRouter = DeeplinkRouter(deeplinkHolder)
}
