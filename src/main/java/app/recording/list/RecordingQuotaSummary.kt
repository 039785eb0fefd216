/*
 * Formats a recording usage summary for display. hasAllottedTime gates every value: a null summary
 * or an allotment of zero or less yields "0" and white text.
 */
package app.recording.list

import android.content.Context
import app.base.ColorRes
import app.content.AppUtils
import app.subscribe.DateTimeUtil
import com.symerex.client.connect.core.recording.QuotaType
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.rest.data.RecordingUsageSummary
import java.text.DecimalFormat

class RecordingQuotaSummary(private val recordingManager: RecordingManager, @JvmField val recordingUsageSummary: RecordingUsageSummary) {

    fun getTextColor(context: Context): Int {
        return if (hasAllottedTime(recordingUsageSummary)) {
            AppUtils.getColorCompat(context, ColorRes.mobile_recording_hours_used_text_color)
        } else {
            AppUtils.getColorCompat(context, ColorRes.white)
        }
    }

    fun getHoursUsed(): String {
        if (!hasAllottedTime(recordingUsageSummary)) {
            return "0"
        }
        // Time used is capped at the allotment, divided by 60 and formatted with at most one
        // decimal. For example, 95 used of 120 gives 1.58, shown as "1.6", while 150 used of 120
        // gives "2".
        return DecimalFormat("0.#").format(Math.min(recordingUsageSummary.time_used, recordingUsageSummary.time_alloted) / 60f)
    }

    fun getHoursAllotted(): String {
        if (!hasAllottedTime(recordingUsageSummary)) {
            return "0"
        }
        return DateTimeUtil.roundOffTime(recordingUsageSummary.time_alloted)
    }

    fun isFixedQuota(): Boolean {
        // This reads the static quota type, not the recordingManager passed to the constructor.
        return RecordingManager.quotaType === QuotaType.FIXED
    }

    fun hasAllottedTime(recordingUsageSummary: RecordingUsageSummary?): Boolean {
        return (recordingUsageSummary?.time_alloted ?: 0L) > 0L
    }
}
