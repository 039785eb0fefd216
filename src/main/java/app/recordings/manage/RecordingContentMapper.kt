/*
 * Turns a DalnoVik into SERIES_RECORDING ContentData, copying its id, name and series_id. When the
 * shared map holds series data for that series, it also adds the series' name, network, images,
 * availability and metadata id.
 */
package app.recordings.manage

import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentData.Type
import com.symerex.client.rest.data.SeriesData
import com.symerex.client.rest.data.DalnoVik
import rx.functions.Func1

class RecordingContentMapper(private val seriesDataById: HashMap<String, SeriesData>) : Func1<DalnoVik, ContentData> {
    override fun call(dalnoVik: DalnoVik): ContentData {
        // At this point, the map should have series data in place for all non-null series. If null, use bare data
        val seriesData = seriesDataById[dalnoVik.series_id]

        return ContentData().apply {
            dataType = Type.SERIES_RECORDING
            refType = "recording"
            contentId = dalnoVik.id
            title = dalnoVik.name
            seriesId = dalnoVik.series_id
            this.dalnoVik = dalnoVik

            // Without series data, the subtitle, source, images, expiry, series and thumbnail keep
            // their ContentData defaults.
            seriesData?.run {
                subtitle = name
                sourceName = network
                // Inside run, a plain images would resolve to the SeriesData receiver, so
                // this@apply is needed to target the ContentData field.
                this@apply.images = this.images
                expiresAt = start_of_availability
                series = this
                thumbnailUrl = metadata_root_id
            }
        }
    }
}
