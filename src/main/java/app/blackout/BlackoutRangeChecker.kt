/*
 * Checks once whether the current program on a channel is blacked out over its whole start-to-end
 * span and reports the answer to a listener. check fetches the program, stores it with a false
 * flag, asks the policy provider about the program's time range, then replaces the flag with the
 * answer and calls onRangeChecked. BlackoutController reads and overwrites latestProgram and
 * cancels rangeSubscription when it stops.
 */
package app.blackout

import app.analytics.RemoteLogHub
import app.content.AppUtils
import d.a.a.a.b.epg.ChannelItem
import d.a.a.a.b.epg.EpgUtils
import d.a.a.a.b.epg.ProgramItem
import app.subscribe.TimeUtil
import com.symerex.client.connect.core.log.event.EventConstants
import com.symerex.client.crashlytics.Crashlytics
import rx.Subscription
import rx.functions.Action1
import rx.schedulers.Schedulers

class BlackoutRangeChecker(val blackoutApi: BlackoutPolicyProvider,
                           val channel: ChannelItem,
                           val listener: RangeCheckListener) {

    /**
     * Kept so a new check or the controller can cancel a pending request.
     */
    var rangeSubscription: Subscription? = null

    /***
     * Pair<Program, Boolean>: A pair of the latest program checked + whether or not the overall blackout
     * state was restricted to the end of that program
     */
    var latestProgram: Pair<ProgramItem, Boolean>? = null

    /**
     * Does nothing for channels without blackouts enabled; otherwise cancels any pending check so
     * only the newest result reaches the listener. Results arrive on an IO scheduler thread, not
     * the main thread.
     */
    fun check() {
        // All we need to do here is verify if the program is entirely blacked out or not
        // Everything after that is determined dependent on the blackout state in the main monitor loop
        if (!AppUtils.isBlackoutEnabled(channel)) {
            return
        }

        rangeSubscription?.unsubscribe()

        rangeSubscription = EpgUtils.fetchProgram(channel.id)
                .doOnSuccess {
                    // Stored before the range answer so the controller can mark this program as
                    // blacked out while the request is still running.
                    latestProgram = Pair(it, false)
                    RemoteLogHub.getInstance().log(BLACKOUT_RANGE_TAG, EventConstants.LogLevel.DEBUG,
                            "Running Range check for program ${it?.let { program -> describeProgram(program) }}")
                }
                .flatMap {
                    blackoutApi.isBlackedOutInRange(channel,
                            it.program.start_time, it.program.end_time)
                }
                .subscribeOn(Schedulers.io())
                .subscribe({ isBlackedOut ->

                    RemoteLogHub.getInstance().log(BLACKOUT_RANGE_TAG,
                            EventConstants.LogLevel.DEBUG,
                            "Range check complete. Program is blacked out: $isBlackedOut")

                    // Keeps the stored program and replaces only its flag; if latestProgram was
                    // cleared meanwhile, it stays null.
                    latestProgram =
                            latestProgram?.first?.let { Pair(it, isBlackedOut) }

                    listener.onRangeChecked(isBlackedOut)
                }, RangeCheckErrorAction)
    }

    override fun toString(): String {
        return "BlackoutRangeChecker(Channel=${channel.title}, " +
                "LatestRangeChecked=(Program:${latestProgram?.first?.let { describeProgram(it) }}," +
                "Value:${latestProgram?.second}" +
                "))"
    }

    /**
     * Program times are in seconds and are multiplied by 1000 for formatting, e.g. 3600 becomes
     * 3,600,000 ms.
     */
    fun describeProgram(programItem: ProgramItem): String {
        return "[Name:${programItem.program.name}, " +
                "Time: ${TimeUtil.formatHourMinute(programItem.program.start_time * 1000)}" +
                "-${TimeUtil.formatHourMinute(programItem.program.end_time * 1000)}, " +
                "ID:${programItem.program.id}]"
    }

    interface RangeCheckListener {
        fun onRangeChecked(blackedOut: Boolean)
    }

    /**
     * On failure the listener is not called, and latestProgram keeps whatever the fetch stored.
     */
    object RangeCheckErrorAction : Action1<Throwable> {
        override fun call(throwable: Throwable) {
            RemoteLogHub.getInstance().log(BLACKOUT_RANGE_TAG,
                    EventConstants.LogLevel.ERROR,
                    "Range check failed! Exception: $throwable")

            Crashlytics.logException(throwable)
        }
    }

    companion object {
        private const val BLACKOUT_RANGE_TAG = "BlackoutRangeChecker"
    }
}
