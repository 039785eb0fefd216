/*
 * Keeps only search hits whose program starts later than the time returned for five ahead of now;
 * hits without a result or program are dropped.
 */
package app.recordings.manage

import app.subscribe.DateTimeUtil as TimeUtils
import com.symerex.client.rest.data.SearchHitDetails
import rx.functions.Func1

object SearchHitUpcomingFilter : Func1<SearchHitDetails, Boolean> {

    override fun call(searchHit: SearchHitDetails): Boolean {
        val program = searchHit.result?.program
        return program != null && program.start_time > TimeUtils.getTimeFromNow(5)
    }
}
