/*
 * Gives the series loader the recording manager, guide API and EPG manager, all taken from the app
 * component. fetchSeriesChannels searches the guide for programs of one series across the next 14
 * days, faceted by channel id. It treats the first navigator's entry names as channel ids and
 * emits each of those channels that can be recorded.
 */
package app.recording.series

import app.di.AppComponent
import app.di.ListenerMarker
import app.content.AppUtils
import d.a.a.a.b.epg.ChannelItem
import d.a.a.a.b.epg.EpgManager
import app.subscribe.TimeUtil
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.rest.GuideAPI
import com.symerex.client.rest.MobiRestConnector

import rx.Observable
import rx.schedulers.Schedulers

class SeriesChannelRepository(provider: ListenerMarker) {
    val recordingManager: RecordingManager
    val guideApi: GuideAPI
    val epgDataLoader: EpgManager

    init {
        // The cast throws if the provider is not a RestClientComponent.
        val component = provider as AppComponent.RestClientComponent
        val manager = component.recordingManager
        val api = component.guideApi
        val epgDataLoader = component.restSettingsHolder
        recordingManager = manager
        guideApi = api
        this.epgDataLoader = epgDataLoader
    }

    fun fetchSeriesChannels(seriesId: String): Observable<ChannelItem> {
        // The start time is based on server time, not on the device clock, and passes through
        // floorToMinutes with 5.
        val startTime = TimeUtil.floorToMinutes(TimeUtil.serverNowSeconds(), 5)
        // The search runs on the io scheduler. NavigatorNameMapper turns the response into ids,
        // and RecordableChannelFilter resolves them and emits only channels with recording
        // enabled.
        return guideApi.search(MobiRestConnector.CACHE_TIME_DEFAULT,
                hashMapOf("ref_types" to "program",
                        "series_id" to seriesId,
                        "facets" to "channel_id",
                        "start_time" to startTime.toString(),
                        // 14 days, in seconds
                        "timeslice" to 1209600L.toString(),
                        "regions" to AppUtils.getUserRegions2()
                ))
                .subscribeOn(Schedulers.io())
                .map(NavigatorNameMapper.instance)
                .flatMap(RecordableChannelFilter(this))
    }
}
