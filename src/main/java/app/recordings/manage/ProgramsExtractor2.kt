/*
 * Rx flat-map function that turns a program response into an Observable emitting each of its
 * programs in list order.
 */
package app.recordings.manage

import rx.Observable
import rx.functions.Func1
import com.symerex.client.rest.data.ProgramData
import com.symerex.client.rest.data.ProgramResponse

class ProgramsExtractor2 : Func1<ProgramResponse, Observable<ProgramData>> {
    override fun call(response: ProgramResponse): Observable<ProgramData> {
        return Observable.from(response.programs)
    }

    companion object {
        val INSTANCE = ProgramsExtractor2()
    }
}
