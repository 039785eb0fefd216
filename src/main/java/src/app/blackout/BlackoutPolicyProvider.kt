/*
 * Decides whether a channel is blacked out for this device and location over a time range, by
 * asking a blackout policy service with the channel's call sign, the zip code, the device type and
 * minute-truncated UTC ISO 8601 bounds. The request runs on the IO scheduler, and its policy list
 * is reduced to one Boolean. A failed request is logged and becomes false. The live policy mapper
 * reuses appliesToDevice, so both paths filter policies by device in the same way.
 */
package app.blackout

import android.annotation.SuppressLint
import app.analytics.RemoteLogHub
import app.content.util.ContentUtils
import app.di.AppComponent
import d.a.a.a.b.epg.ChannelItem
import app.location.IpLocationManager
import app.track.model.StringUtils
import rx.Single
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.event.EventConstants.LogLevel
import com.symerex.client.connect.core.media.blackout.Blackout
import com.symerex.platform.core.rest.BlackoutServicePoliciesApi
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import rx.schedulers.Schedulers

@SuppressLint("SimpleDateFormat")
class BlackoutPolicyProvider {

    internal val zipcodeProvider: IpLocationManager =
        (AppManager.getComponent() as AppComponent.RestClientComponent).deviceState
    internal val blackoutPoliciesApi: BlackoutServicePoliciesApi =
        AppManager.getModels().secureRestConnector.getNewService(
                AppManager.getAppContext(),
                BlackoutServicePoliciesApi::class.java
            )

    internal val deviceType = AppManager.getDeviceTypeAsStringForMedia()

    private val iso8601Format = StringUtils.lazyOf {
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").apply { timeZone = TimeZone.getTimeZone("UTC") }
    }

    internal val logger = RemoteLogHub.instance

    fun isBlackedOutInRange(
        channel: ChannelItem,
        startTimeSec: Long,
        endTimeSec: Long
    ): Single<Boolean> {
        val callSign = channel.callSign()
        val zipCode = zipcodeProvider.getZipCode()

        // With no zip code the request is skipped and the program counts as not blacked out.
        if (zipCode.isEmpty()) {
            logger.log("d", LogLevel.ERROR, "Can't request Blackout Range API as zipcode is empty")
            return Single.just(false)
        }

        logger.logDebug(
            "d",
            "Requesting blackouts via Range API. StartTimeSec: $startTimeSec" +
                    ", endTimeSec: $endTimeSec" +
                    ", channel: ${ContentUtils.toBlackoutString(channel)}" +
                    ", zip code: $zipCode" +
                    ", device type: $deviceType"
        )

        return blackoutPoliciesApi.getBlackoutPoliciesForRange(
            callSign,
            startTimeSec.sec2UtcIso8601(),
            endTimeSec.sec2UtcIso8601(),
            zipCode,
            deviceType
        )
            .subscribeOn(Schedulers.io())
            .map {
                // True if any policy applies to this device, names content other than the
                // channel's own media, and gives a Blackout whose type isn't NONE. A policy for
                // another device, or one that points back at the channel's own media, is ignored,
                // and an empty list gives false.
                it.any { policy ->
                    appliesToDevice(policy.deviceTypes) &&
                            policy.actions?.content != channel.mediaId &&
                            Blackout(policy.actions?.content).type != Blackout.Type.NONE
                }
            }
            .onErrorReturn { e ->
                logger.log("d", LogLevel.ERROR, "Range API request failed: $e. Marking program as NOT blacked out...")

                // Because the error becomes a normal value, doOnNext logs both real results and
                // this fallback.
                false
            }
            .doOnNext { blackout ->
                logger.log("d", LogLevel.DEBUG, "Range API result: $blackout. Channel: ${ContentUtils.toBlackoutString(channel)}")
            }
            .toSingle()
    }

    // Epoch seconds to an ISO 8601 UTC time, truncated to the minute.
    @Synchronized
    private fun Long.sec2UtcIso8601(): String {
        val calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        // Seconds are turned into milliseconds as a Long, so the product does not overflow an Int.
        calendar.time = Date(this * 1000)
        // Seconds and milliseconds are cleared, so 90 seconds formats as 1970-01-01T00:01:00Z.
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0

        return iso8601Format.value.format(calendar.time)
    }

    // Epoch milliseconds to an ISO 8601 UTC time, for the Live API's timestamp.
    @Synchronized
    internal fun formatTimestamp(timestampMs: Long): String = iso8601Format.value.format(Date(timestampMs))

    // A policy without device types applies to every device.
    internal fun appliesToDevice(list: List<String>) = StringUtils.isEmpty(list) || list.contains(deviceType)
}
