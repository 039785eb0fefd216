/*
 * Handles the server's client config response. A null payload clears the manager's values and
 * reports a DATA_ERROR. Any other payload causes the local config to be rebuilt without overrides,
 * the server JSON to be merged over it, and the result to be installed. The listener receives
 * onCompleted before configSubject emits.
 */
package app.clientconfig

import android.content.Context
import app.analytics.RemoteLogHub
import com.symerex.client.connect.core.log.event.EventConstants.LogLevel
import com.symerex.client.connect.core.ui.alert.ErrorType
import com.symerex.client.connect.core.ui.alert.SimpleException
import com.symerex.client.connect.core.util.clientconfig.ClientConfig
import org.json.JSONObject
import rx.functions.Action1

class ConfigFetchCallback(private val manager: ClientConfigManager, private val completionListener: ClientConfig.CompletionListener?, private val context: Context) : Action1<JSONObject> {

    override fun call(data: JSONObject?) {
        if(data == null) {
            // Clearing instead of keeping the old values means nothing from an earlier load
            // survives a failed fetch.
            manager.configValues.clear()
            completionListener?.onError(SimpleException(ErrorType.DATA_ERROR,
                    "Client Config initialize Failed! Could not able to fetch config from server and also not found it locally"))
        } else {
            // Passing false skips local overrides, so server values are layered only over the
            // base, default and flavor values.
            val newConfig = manager.loadConfig(context, false)
            ConfigMerger.merge(newConfig, data)
            // The map is replaced as a whole rather than merged into the previous values.
            manager.configValues = newConfig
            val message = "Client Config Manager initialize completed! Total keys: ${manager.configValues.size}. Continuing startup sequence..."
            RemoteLogHub.getInstance().log("ClientConfig",
                    LogLevel.INFO, message)
            completionListener?.onCompleted()
            // also push config to configSubject
            manager.configSubject.onNext(manager)
        }
    }

}
