package app.recordings.manage

import com.symerex.client.connect.core.recording.RecordingManager
import app.track.model.CollectionUtils
import app.content.util.ContentUtils
import rx.functions.Func1

object SeriesDetailsLoader : Func1<Any,Any> {
    override fun call(o: Any): Any {
        val seriesIds = o as List<String>
        // All ids go in one request as a comma-separated list, and the result is mapped to content
        // data.
        return ContentUtils.seriesToContentData(RecordingManager.api.guideAPI.getSeriesDetailsVidless(CollectionUtils.csv(seriesIds)).toSingle().toObservable())
    }
}
