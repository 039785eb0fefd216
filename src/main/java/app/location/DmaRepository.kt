/*
 * Fetches the DMA for an optional zip code through DmaServiceApi and keeps the last dmaName and
 * zipCode for readers such as IpLocationManager. A successful response overwrites both fields. A
 * failure clears both and logs a diagnostic code, then onErrorComplete turns the failure into
 * normal completion. Callers therefore never see the error and must check dmaName for null
 * instead. The request runs on the io scheduler.
 */
package app.location

import rx.Completable
import rx.functions.Action1

import com.symerex.client.connect.core.log.event.EventConstants
import com.symerex.client.rest.MobiRestUtility
import com.symerex.platform.core.dto.DmaResponse
import com.symerex.platform.core.rest.DmaServiceApi

import app.analytics.RemoteLogHub
import app.content.util.ContentUtils

import rx.schedulers.Schedulers

class DmaRepository(private val dmaServiceApi: DmaServiceApi) {
    /**
     * Both fields are written only by fetchDma's callbacks; they are null until the first
     * response, and null again after a failure or a null response.
     */
    var dmaName: String? = null
        private set
    var zipCode: String? = null
        private set

    fun fetchDma(zipCode: String? = null): Completable {
        return dmaServiceApi.getDMA(DMA_REQUEST_CONTENT_TYPE, zipCode, null, null).toObservable()
                .subscribeOn(Schedulers.io())
                .doOnNext(object : Action1<DmaResponse?> {
                    override fun call(response: DmaResponse?) {
                        this@DmaRepository.dmaName = if (response == null) null else response.dmaName
                        this@DmaRepository.zipCode = if (response == null) null else response.zipCode
                        RemoteLogHub.getInstance().log("v", EventConstants.LogLevel.DEBUG, "DMA response - Name: " + dmaName + ", Zip code: " + this@DmaRepository.zipCode)
                    }
                })
                .doOnError(object : Action1<Throwable?> {
                    override fun call(throwable: Throwable?) {
                        this@DmaRepository.zipCode = null
                        this@DmaRepository.dmaName = null
                        val error = MobiRestUtility.extractMobiError(throwable)
                        val code = error.errorCode
                        // Maps known service error codes to a suffix, e.g. DMA5001 gives 9; any
                        // other code, including a null one, gives -1.
                        val postFix = when (code) {
                            "DMA4001" -> 6
                            "DMA5001" -> 9
                            "DMA5002" -> 10
                            "GA4002" -> 7
                            "GA4004" -> 8
                            else -> -1
                        }
                        val diagnosticCode = ContentUtils.diagnosticCode(error, "LOC", postFix)
                        // printStackTrace() writes to stderr; its Unit result is what ends up in the message
                        RemoteLogHub.getInstance().log("v", EventConstants.LogLevel.ERROR, "DMA Service API request failed with " + diagnosticCode + ", message " + error.errorMessage + " Stack trace - " + error.printStackTrace() + " ")
                    }
                }).toCompletable()
                .onErrorComplete()
    }

    companion object {
        private val DMA_REQUEST_CONTENT_TYPE = "account"
    }
}
