package app.clientconfig

import com.symerex.client.connect.core.util.clientconfig.ClientConfig
import rx.functions.Action1

class ConfigErrorCallback(private val completionListener: ClientConfig.CompletionListener?) : Action1<Throwable> {

    override fun call(t: Throwable) {
        // The throwable is passed on unchanged; configValues stays as it was.
        completionListener?.onError(t)
    }
}
