/*
 * Rx callback that posts a toast through ToastHelper's handler, using the dictionary's retry
 * message and the received value. That value must be a non-null Long, or the cast throws.
 */
package app.overrides.v1.retry

import app.base.AppStrings
import app.content.dictionary.Dictionary as ClientDictionary
import app.di.AppComponent
import app.image.ToastRunnable
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.ui.ToastHelper
import rx.functions.Action1

object ToastOnRetry : Action1<Any?> {
    override fun call(o: Any?) {
        ToastHelper.handler.post(
                ToastRunnable(
                        (AppManager.component as AppComponent.RestClientComponent).context,
                        ClientDictionary.getInstance().get(AppStrings.retry_logic_blocking_user_message),
                        (o as Long)
                )
        )
    }
}
