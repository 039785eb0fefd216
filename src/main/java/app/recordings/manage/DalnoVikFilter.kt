/*
 * Rx predicate that passes a DalnoVik only when the shared map holds non-null series data for its
 * series_id.
 */
package app.recordings.manage

import com.symerex.client.rest.data.SeriesData
import com.symerex.client.rest.data.DalnoVik
import rx.functions.Func1

class DalnoVikFilter(private val seriesDataById: HashMap<String, SeriesData>) : Func1<DalnoVik, Boolean> {
    override fun call(_dalnoVik: DalnoVik): Boolean {
        return seriesDataById[_dalnoVik.series_id] != null
    }
}
