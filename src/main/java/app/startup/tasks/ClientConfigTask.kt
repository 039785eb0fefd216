/*
 * Loads the client configuration as one startup step and applies a few of its values once loading
 * ends. execute builds a completion listener, casts the given config to ClientConfigManager and
 * subscribes to ClientConfigRepository.fetchConfig with a fetch callback and an error callback,
 * both holding that listener. On success the listener stores a session length, sets the analytics
 * flag and the single-pass auth option, then calls taskComplete; on failure it logs and calls
 * taskError.
 */
package app.startup.tasks

import android.content.Context
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.event.EventConstants.LogLevel
import com.symerex.client.connect.core.util.clientconfig.ClientConfig
import app.analytics.RemoteLogHub
import d.a.a.a.b.analytics.Analytics
import app.clientconfig.ClientConfigManager
import app.clientconfig.ConfigErrorCallback
import app.clientconfig.ConfigFetchCallback
import app.clientconfig.ClientConfigRepository
import app.content.Preferences as PreferenceStore
import app.task.sequence.ContextTask

class ClientConfigTask(context: Context, private val clientConfig: ClientConfig) :
    ContextTask(context) {
    private val logTag = ClientConfigTask::class.java.simpleName

    /**
     * Always false, whether or not execute has run.
     */
    override fun isCompleted(): Boolean = false

    override fun execute() {
        val listener = object : ClientConfig.CompletionListener {
            override fun onCompleted() {
                val s = "LoadClientConfig: taskComplete"
                RemoteLogHub.getInstance().log(
                    logTag,
                    LogLevel.DEBUG,
                    s
                )
                // Setting session length
                val sessionLengthKey: String = if (AppManager.isTv())
                    "tv_session_length_minutes"
                else "mobile_session_length_minutes"
                // The key is chosen by device form (TV or mobile), and the same key is used both
                // to read the minutes from the config and to store them in preferences.
                PreferenceStore.getInstance().editor
                    .putInt(
                        sessionLengthKey,
                        clientConfig.getInt(sessionLengthKey)
                    ).commit()

                Analytics.analyticsEnabled = clientConfig.getBoolean(
                    "enable_ga_logging"
                )

                AppManager.getComponent()
                    .getAuthController()
                    .configuration.enableSingleAuthPath =
                    clientConfig.getBoolean(
                        "support_single_pass_auth"
                    )

                // Called last, so completion is signalled only after the session length, analytics
                // flag and auth option are set.
                taskComplete()
            }

            override fun onError(ex: Throwable) {
                RemoteLogHub.getInstance().log(
                    "Startup Sequence",
                    LogLevel.ERROR,
                    "Failed to load Client Config $ex "
                )
                // The original throwable is passed on unchanged, after it has been logged.
                taskError(ex)
            }
        }
        // fetch the client config
        val manager = clientConfig as ClientConfigManager
        // The cast just above requires clientConfig to be a ClientConfigManager; any other
        // implementation fails with ClassCastException before the fetch starts.
        RemoteLogHub.getInstance().log(
            "ClientConfig",
            LogLevel.INFO,
            "Client Config Manager initialize started!"
        )
        // Both callbacks get the same listener, and the fetch callback also gets the manager and
        // context.
        ClientConfigRepository
            .fetchConfig(context, AppManager.getModels().restConnector.getCoreServices(context))
            .subscribe(
                ConfigFetchCallback(
                    manager = manager,
                    completionListener = listener,
                    context = context
                ),
                ConfigErrorCallback(
                    completionListener = listener
                )
            )
    }

}
