package app.device.session

import app.analytics.RemoteLogHub
import app.track.model.StringUtils
import com.symerex.client.connect.core.log.event.EventConstants
import com.symerex.client.rest.MobiErrorException
import rx.Completable
import rx.functions.Func1

/**
 * Only 401 and 403 propagate as errors. Any other failure is logged at INFO and replaced by
 * Completable.complete(), so the chain fails open.
 */
internal class ErrorLogger(private val tag: String) : Func1<Throwable, Completable> {
    override fun call(throwable: Throwable): Completable {
        if (throwable is MobiErrorException && (throwable.httpErrorCode == 401 || throwable.httpErrorCode == 403)) {
            RemoteLogHub.getInstance()!!.log(TAG, EventConstants.LogLevel.ERROR, "$tag Error: ${StringUtils.errorDescription(throwable)}")
            return Completable.error(throwable)
        } else {
            RemoteLogHub.getInstance()!!.log(TAG, EventConstants.LogLevel.INFO, "$tag Fail Open for Error: ${StringUtils.errorDescription(throwable)}")
            return Completable.complete()
        }
    }

    companion object {
        /**
         * Fixed log tag. The constructor tag only prefixes the message text.
         */
        private val TAG = "DeviceModel"
    }
}
