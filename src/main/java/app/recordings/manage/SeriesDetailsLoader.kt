package app.recordings.manage

import com.symerex.client.connect.core.recording.RecordingManager
import app.track.model.CollectionUtils
import com.symerex.client.rest.data.SeriesResponse
import rx.Observable
import rx.functions.Func1

object SeriesDetailsLoader : Func1<List<String>, Observable<SeriesResponse>> {
    override fun call(seriesIds: List<String>): Observable<SeriesResponse> {
        // All ids go in one request as a comma-separated list; callers map the inventories.
        return RecordingManager.api.guideAPI.getSeriesDetailsVidless(CollectionUtils.csv(seriesIds)).toSingle().toObservable()
    }
}
