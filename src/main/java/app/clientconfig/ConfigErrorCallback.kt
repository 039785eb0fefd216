package app.clientconfig

import com.symerex.client.connect.core.util.clientconfig.ClientConfig
import rx.functions.Action1

class ConfigErrorCallback<T : Any?>(private val callback: ClientConfig.CompletionListener?) : Action1<Throwable> {

    override fun call(t: Throwable?) {
        // The throwable is passed on unchanged and may be null; configValues stays as it was.
        callback?.onError(t)
    }
}
