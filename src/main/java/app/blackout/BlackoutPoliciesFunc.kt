/*
 * Maps each timer tick to one blackout policy request built from the controller's current channel,
 * time and zip code. The request runs on the IO scheduler; LivePolicyMapper maps its result,
 * LiveErrorHandler turns a request error into a value instead of ending the stream, and
 * LiveResultLogger logs what comes out. A null channel yields an error instead, which ends the
 * controller's timer.
 */
package app.blackout

import app.analytics.RemoteLogHub
import app.extensions.toBlackoutString
import app.media.session.PlaybackSession
import com.symerex.client.connect.core.log.event.EventConstants
import com.symerex.client.connect.core.media.blackout.Blackout
import rx.Observable
import rx.functions.Func1
import rx.schedulers.Schedulers

class BlackoutPoliciesFunc(val controller: BlackoutController) : Func1<Long?, Observable<Blackout>> {
    override fun call(tick: Long?): Observable<Blackout> {
        val channel = controller.channel
        // Checked on every tick, since stopBlackoutTimer can clear the channel between ticks.
        return if (channel == null) {
            Observable.error<Blackout>(Exception("Blackout: Call Sign is null!"))
        } else {
            val blackoutApi = controller.blackoutApi
            // session time is in seconds, the request takes milliseconds
            val timestampMs = (controller.session as PlaybackSession.BlackoutTimeSource).getCurrentTime() * 1000
            val callSign = channel.callSign()
            val zipCode = blackoutApi.zipcodeProvider.getZipCode()
            val logger: RemoteLogHub = blackoutApi.logger
            logger.log("d", EventConstants.LogLevel.DEBUG,
                    "Requesting blackouts via Live API. Timestamp in ms: $timestampMs, channel: ${channel.toBlackoutString()}" +
                            ", zip code: $zipCode, device type: ${blackoutApi.deviceType}")
            blackoutApi.blackoutPoliciesApi.getBlackoutPolicies(callSign, blackoutApi.formatTimestamp(timestampMs),
                    zipCode, blackoutApi.deviceType)
                    .subscribeOn(Schedulers.io())
                    .map(LivePolicyMapper(blackoutApi, channel))
                    .onErrorReturn(LiveErrorHandler(blackoutApi))
                    .doOnNext(LiveResultLogger(blackoutApi, channel))
        }
    }

}
