/*
 * Takes fetched remote logging config data, logs it as pretty JSON, normalizes it, saves it to
 * preferences as JSON and installs it on RemoteLoggingManager. As an Action1 it can run on each
 * config a stream emits.
 */
package app.analytics.remotelogging

import app.analytics.RemoteLogHub
import app.content.Preferences
import com.google.gson.GsonBuilder
import com.symerex.client.connect.core.log.event.EventConstants
import com.symerex.client.connect.core.log.remotelogging.RemoteLoggingManager
import com.symerex.client.rest.data.remotelogging.RemoteLoggingConfigData
import rx.functions.Action1
import java.util.Locale

object RemoteLoggingConfigHandler : Action1<RemoteLoggingConfigData> {

    override fun call(t: RemoteLoggingConfigData) {
        val remoteLoggingConfig = t.remote_log_config
        RemoteLogHub.getInstance().log("RemoteLogging", EventConstants.LogLevel.DEBUG, "Got remote logging config: " + GsonBuilder().setPrettyPrinting().create().toJson(remoteLoggingConfig))
        // Lowercases each exclusion entry with the default locale and stores the result as a set,
        // so entries such as Foo and foo become one entry, foo.
        remoteLoggingConfig.exclusion_list = remoteLoggingConfig.exclusion_list.map { it.lowercase(Locale.getDefault()) }.toHashSet()

        // A null level falls back to debug before the config is saved.
        remoteLoggingConfig.log_level = if (remoteLoggingConfig.log_level == null) { RemoteLoggingConfigData.LogLevel.debug } else { remoteLoggingConfig.log_level }
        Preferences.getInstance().editor.putString("remote_logging_config", Preferences.getInstance().gson.toJson(remoteLoggingConfig)).commit()
        RemoteLoggingManager.remoteLoggingConfig = remoteLoggingConfig
    }
}
