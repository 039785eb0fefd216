/*
 * Listens for voice command events on a per-account topic while a profile is logged in, and hands
 * each event's deeplink string to a handler on its view's thread. start first calls stop, then
 * subscribes the event listener to the active profile's account topic and stores the handler. On
 * Fire TV with a configured skill id it also enables the Alexa client, and it registers for login
 * changes. stop reverses this: it unsubscribes from the account topic, disables the Alexa client
 * and unregisters the login listener. A login restarts the controller with the stored handler, and
 * a logout stops it.
 */
package app.animation

import android.content.Context
import app.analytics.RemoteLogHub
import app.base.AppStrings
import app.di.AppComponent
import d.a.a.a.b.iot.TopicMessageCallback
import d.a.a.a.b.iot.TopicSubscriptionHandler
import app.track.model.StringUtils
import com.amazon.alexa.vsk.clientlib.AlexaClientManager
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.event.EventConstants.LogLevel
import com.symerex.client.connect.core.login.LoginController
import com.symerex.client.connect.core.login.LoginListener
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.util.DeviceType

class VoiceCommandController(private val context: Context, private val loginController: LoginController) {
    /**
     * Topic client that subscribes and unsubscribes the event listener by account id.
     */
    private val alexaClient: TopicSubscriptionHandler = (AppManager.getDependencyProvider() as AppComponent.RestClientComponent).appComponent.awsIotManagerProvider.get()
    private val alexaEventName: String
    /**
     * Set by start and kept after stop, so a later login can restart with the same handler.
     */
    private var voiceMessageHandler: FlowCallback? = null

    /**
     * Account whose topic is currently subscribed. Null means nothing is subscribed, and stop uses
     * it to decide whether to tear down.
     */
    private var activeAccountId: String? = null

    private val eventListener = object: TopicMessageCallback {
        override fun onTopicMessage(eventName: String, data: String) {
            RemoteLogHub.getInstance()
                .log(LOG_MODULE, LogLevel.VERBOSE, "handleEvent - eventName: $eventName - data: $data")

            // The match ignores case, and messages with any other event name are only logged.
            if (eventName.equals(alexaEventName, ignoreCase = true)) {

                try {
                    val json: JsonElement = JsonParser().parse(data)

                    // A payload that is not a JSON object, or a deeplinkv1 value that is not a
                    // primitive, throws IllegalStateException, which is caught below. Malformed
                    // JSON is caught as JsonParseException.
                    val deeplink: JsonElement = json.asJsonObject["deeplinkv1"]
                    val event: String = deeplink.asString

                    RemoteLogHub.getInstance().log(LOG_MODULE, LogLevel.DEBUG, "handleEvent deeplink : $event")
                    if (StringUtils.isNotEmpty(event)) {

                        // The handler is cast to TvControllerFragment and the deeplink is posted
                        // to its view, so it is handled on that view's thread. If the fragment has
                        // no view, the deeplink is dropped.
                        voiceMessageHandler?.run {
                            (this as TvControllerFragment?)?.view?.post { handleDeeplinkString(event) }
                        }
                    }

                } catch (e: JsonParseException) {
                    RemoteLogHub.getInstance().log(LOG_MODULE, LogLevel.ERROR, StringBuilder("handleEvent - error while parsing deeplink : ").append(e.message).toString())
                } catch (e: IllegalStateException) {
                    RemoteLogHub.getInstance().log(LOG_MODULE, LogLevel.ERROR, StringBuilder("handleEvent - error while parsing deeplink : ").append(e.message).toString())
                }


            }
        }
    }

    private val loginListener = object: LoginListener {
        override fun onLoggedIn() {
             RemoteLogHub.getInstance().log(LOG_MODULE, LogLevel.INFO, "setupLoginStateSubscription- autenticated")
            // Restarts with the handler stored by the last start, if there is one.
            voiceMessageHandler?.run { start(this) }
        }
        override fun onLoggedOut() {
            RemoteLogHub.getInstance().log(LOG_MODULE, LogLevel.INFO, "setupLoginStateSubscription- loggedOut")
            stop()
        }
    }

    init {
        alexaEventName = context.getString(AppStrings.alexa_event)
    }

    fun start(voiceMessageHandler: FlowCallback) {
        // Calling stop first resets activeAccountId to null, so the account check below
        // resubscribes on every call. The one exception is when the profile's account id is itself
        // null.
        stop()

        val profile = ProfileManager.getInstance().activeProfile
        val activeProfileId = profile?.account_id

        RemoteLogHub.getInstance().log(LOG_MODULE, LogLevel.INFO, StringBuilder()
            .append("start - eventListeningChannel: ")
            .append(activeAccountId)
            .append(" - accountId: ")
            .append(activeProfileId)
            .toString())

        // Without an active profile, nothing is subscribed and no login listener is registered.
        if (profile != null) {
            if (activeAccountId != activeProfileId) {

                activeAccountId = activeProfileId
                alexaClient.subscribe(profile.account_id, eventListener)


                this.voiceMessageHandler = voiceMessageHandler
                val registrationId = profile.account_id
                // The Alexa client is set up only on Fire TV and only when the skill id string is
                // non-empty. The account id is passed as its registration id.
                val isFireTV = AppManager.getDeviceType() == DeviceType.FIRE_TV
                val alexaSkillId = context.getString(AppStrings.alexa_skill_id)
                if (isFireTV && alexaSkillId.isNotEmpty()) {
                    try {
                        RemoteLogHub.getInstance().log(LOG_MODULE, LogLevel.INFO, "enableAlexaSkill - ALEXA_SKILL_ID: $alexaSkillId- registrationId: $registrationId")
                        val capabilities = StringUtils.toList("Alexa.ChannelController", "Alexa.RemoteVideoPlayer", "Alexa.PlaybackController", "Alexa.SeekController")
                        val manager = AlexaClientManager.getInstance()
                        // An IllegalArgumentException from the Alexa client is logged and does not
                        // abort start. The topic subscription made above stays in place.
                        manager.initialize(context, alexaSkillId, "live", capabilities)
                        manager.setDownChannelReady(true, registrationId)
                        manager.setAlexaEnabled(true)
                    } catch (e: IllegalArgumentException) {
                        RemoteLogHub.getInstance().log(LOG_MODULE, LogLevel.INFO, "enableAlexaSkill - IllegalArgumentException: $e")
                    }
                }

            }

            // Registered on every start that has a profile, even when the account is unchanged.
            loginController.registerListener(loginListener)
        }
    }

    fun stop() {
        RemoteLogHub.getInstance().log(LOG_MODULE, LogLevel.INFO, "stop")
        // Topic and Alexa teardown runs only when an account is subscribed, and the Alexa calls
        // here do not check the device type.
        activeAccountId?.run {
            alexaClient.unsubscribe(this, eventListener)
            RemoteLogHub.getInstance().log(LOG_MODULE, LogLevel.INFO, "Proceeding with disabling Alexa Skill")
            val manager = AlexaClientManager.getInstance()
            manager.setDownChannelReady(false, null)
            manager.setAlexaEnabled(false)
        }

        activeAccountId = null
        // Because logout calls stop, this also removes the listener that would react to the next
        // login.
        loginController.unregisterListener(loginListener)

    }

    companion object {
        private const val LOG_MODULE = "VoiceCommandManager"
    }
}
