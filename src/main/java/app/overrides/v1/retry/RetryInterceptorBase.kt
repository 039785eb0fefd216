/*
 * Retries requests tagged with an x-app-options header naming a retry source in RetryRegistry. The
 * header is stripped and the request is sent once. On failure, the first matching RetryData sets
 * the retry count, the wait publishing and the login rule. Waits grow between tries. Untagged
 * requests pass straight through.
 */
package app.overrides.v1.retry

import app.analytics.RemoteLogHub
import app.di.AppComponent
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.event.EventConstants.LogLevel
import com.symerex.client.connect.core.login.LoginStatus
import okhttp3.Interceptor
import okhttp3.Response
import rx.subjects.PublishSubject
import java.io.IOException
import java.io.InterruptedIOException
import kotlin.random.Random

/**
 * Interceptor used to retry the API calls.
 */
abstract class RetryInterceptorBase : Interceptor {

    private val registry = RetryRegistry()

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()

        val retrySource: String? = request.headers().get("x-app-options")
        if (retrySource != null) {
            val finalRequest = request.newBuilder().let { requestBuilder ->
                requestBuilder.removeHeader("x-app-options")
                requestBuilder.build()
            }

            val retryer: Retryer = RetryAttempt(chain, finalRequest)

            if (!retryer.attempt()) {
                val processedApi = finalRequest.url().toString()
                // The first api substring found in the URL wins, in registration order.
                val retryOption: RetryOption? = registry.retryDataBySource[retrySource]
                        ?.firstOrNull { processedApi.contains(it.api) }
                        ?.retryOption

                if (retryOption == null) {
                    // With no option for this URL, nothing is retried. The failure is rethrown
                    // wrapped, with a null cause if the first try got a failing status and not an
                    // exception.
                    throw IOException(retryer.exception)
                }

                // the wait before a retry grows with every attempt
                var backoffTime = 0L
                var number = 0
                var call = false
                while (++number <= retryOption.maxRetries && !call) {
                    if (chain.call().isCanceled || Thread.currentThread().isInterrupted ||
                            (retryOption.retryOnlyIfLoggedIn && (AppManager.component as AppComponent.RestClientComponent).loginController.loginStatus != LoginStatus.LoggedIn)) {

                        // stop once the call is cancelled, the thread is interrupted or a required login is missing
                        break
                    } else {
                        // Waits accumulate. With maxRetries 1 the single wait is 30 s. With 2 the
                        // waits might be 20 s and then 20 + 17 = 37 s, since nextLong(15, 30)
                        // yields 15 to 29.
                        backoffTime += if (retryOption.maxRetries == 1) 30L else Random.nextLong(15, 30)

                        if (retryOption.shouldShowToast) {
                            retryDelaySubject.onNext(backoffTime)
                        }

                        try {
                            RemoteLogHub.getInstance().log("RetryOptionInterceptor", LogLevel.ERROR, "sleeping $backoffTime seconds before trying again")
                            Thread.sleep(backoffTime * 1000)
                        } catch (ex: InterruptedException) {
                            // Interruption while sleeping makes the call fail as an IOException.
                            throw InterruptedIOException()
                        }
                    }

                    if (chain.call().isCanceled) {
                        break
                    } else {
                        call = retryer.attempt()
                    }
                }

                // An exception from any earlier try is thrown, since it is never cleared. Only
                // when every try got a response is the last failing response returned.
                if (!call && retryer.exception != null) {
                    throw retryer.exception!!
                }
            }

            return retryer.response()
        } else {
            return chain.proceed(request)
        }
    }

    interface Retryer {

        fun attempt(): Boolean

        fun response(): Response

        val exception: IOException?

    }

    companion object {

        /**
         * Receives each wait in seconds. It is shared by all instances of every subclass.
         */
        val retryDelaySubject: PublishSubject<Long> = PublishSubject.create()
    }
}
