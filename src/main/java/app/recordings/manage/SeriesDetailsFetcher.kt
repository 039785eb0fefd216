/*
 * Joins the given series ids into one comma-separated string and requests details for all of them
 * in a single guide API call, returned as an observable.
 */
package app.recordings.manage

import app.track.model.CollectionUtils
import com.symerex.client.connect.core.recording.RecordingManager
import rx.functions.Func1

object SeriesDetailsFetcher : Func1<List<*>, Any> {

    override fun call(seriesIable: List<*>): Any {
        val api = RecordingManager.api
        val seriesIdsCsv = CollectionUtils.toCsv(seriesIable)
        return (
                api.guideAPI.getSeriesDetailsVidless(seriesIdsCsv).toSingle().toObservable())
    }
}
