/*
 * Loads the app's string dictionary from the static dictionary service at startup. The strings
 * file name comes from client config, or otherwise from the device language. The download result
 * is handed to the Dictionary through callbacks on the request, and analytics and logging are
 * updated on the way. Whether the load succeeds or fails, a completion broadcast is sent and the
 * task is marked complete, so startup always continues.
 */
package app.startup.tasks

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.analytics.RemoteLogHub as MobiLog
import app.base.AppServices
import app.content.dictionary.Dictionary
import app.content.dictionary.DictionaryLocale
import app.di.AppComponent.RestClientComponent
import d.a.a.a.b.analytics.Analytics
import app.task.sequence.ContextTask
import app.track.model.StringUtils
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.event.EventConstants.LogLevel
import rx.Completable
import rx.CompletableSubscriber
import rx.Subscription
import rx.functions.Action0
import java.util.Locale

/**
 *  The purpose of this task is to initialize the [Dictionary] by loading a strings file
 *  from the static dictionary service.
 */
class DictionaryLoadTask(val dictionary: Dictionary, val broadcastManager: LocalBroadcastManager, context: Context) : ContextTask(context) {

    /**
     * Returning false means the task sequence never skips this task, so the dictionary is fetched
     * on every start.
     */
    override fun isCompleted(): Boolean {
        // always load the dictionary
        return false
    }

    /**
     * Builds a Completable for the download and subscribes to it at once, so the request starts
     * here and taskComplete is called later from the subscriber.
     */
    override fun execute() {

        // get the dictionary locale
        val locale = DictionaryLocale()

        // get the context
        val context = context

        // get the name of our strings file
        // if not provided in config, fallback to 'dictionary_[locale.getLanguage()].json'
        var resource = AppServices.getClientConfig().getString("dictionary_filename")
        // A missing or empty config value falls back to a name built from the locale's language:
        // for language "fr" the name becomes "dictionary_fr.json".
        if (!StringUtils.isNotEmpty(resource)) {
            resource = StringBuilder("dictionary_").append(locale.getLanguage()).append(".json").toString()
        }

        // get the dictionary source
        val s2: Completable
        if (StringUtils.isEmpty(resource)) {
            dictionary.logger.warn("No dictionary resource name provided.")
            s2 = Completable.complete()
        } else {
            val restConnector = (AppManager.component as RestClientComponent).restConnector
            val services = restConnector.getCoreServices(context)
            // On success the response goes to onDownloaded, and on error onDownloadFailed is told
            // about the failure. onLoadFinished runs once the single terminates either way. Errors
            // are not swallowed here, so a failed download reaches the subscriber's onError.
            s2 = Completable.fromSingle(services.getStaticDictionary(resource).toSingle()
                    .doOnSuccess { response ->
                        dictionary.onDownloaded(context, locale, resource, response)
                    }
                    .doAfterTerminate(Action0 { dictionary.onLoadFinished(locale) })
                    .doOnError { error -> dictionary.onDownloadFailed(resource, locale, context, error) }
            )
        }

        // add the subscriber and start processing the source
        s2.subscribe(object : CompletableSubscriber {
            // Runs when the subscription starts, before the download finishes, so the device
            // language is recorded in analytics and the log context even if the load fails.
            override fun onSubscribe(subscription: Subscription) {
                Analytics.deviceInfo.setDimension(127, DictionaryLocale.getDeviceLanguage())
                MobiLog.getLog().eventContext.deviceInfo.DeviceLanguage = DictionaryLocale.getDeviceLanguage()
            }

            override fun onCompleted() {
                MobiLog.getLog().log("Startup Sequence", LogLevel.INFO, "Loaded Client Dictionary")
                // Turns the locale's language code into its English display name: "fr" becomes
                // "French".
                val displayLanguage = Locale(locale.getLanguage()).getDisplayLanguage(Locale.ENGLISH)
                val appDimensions = Analytics.commonInfo
                appDimensions.setDimension(128, displayLanguage)
                // Assigns the modified info object back to Analytics.commonInfo so the updated
                // dimension is stored.
                Analytics.commonInfo = appDimensions
                MobiLog.getLog().eventContext.appInfo.AppLanguage = displayLanguage
                // The same broadcast is sent on success and on failure, so listeners learn that
                // the step finished but not whether it worked.
                broadcastManager.sendBroadcast(Intent("action-download-task-completed"))
                taskComplete()
            }

            // A failed download still completes the task, so startup is never blocked by the
            // dictionary.
            override fun onError(e: Throwable) {
                MobiLog.getLog().log("Startup Sequence", LogLevel.ERROR, "Failed to load Client Dictionary: $e")
                broadcastManager.sendBroadcast(Intent("action-download-task-completed"))
                taskComplete()
            }
        })
    }
}
