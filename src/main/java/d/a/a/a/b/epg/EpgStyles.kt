/*
 * Loads EPG debug flag strings, a transparent drawable, program padding and program text colors
 * from app resources once, and shares them as read-only values.
 */
package d.a.a.a.b.epg

import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.graphics.drawable.PaintDrawable
import app.client.common.ui.core.R
import com.symerex.client.connect.core.AppManager

object EpgStyles {
    // Debug setting display strings
    val startoverFlag: String
    val recordingFlag: String
    val recordingIhOnlyFlag: String
    val timeshiftFlagFormat: String
    val catchupFlagFormat: String

    // Shared drawables
    val transparentDrawable: Drawable

    // Dimensions
    val programLeftPadding: Int

    val programTextColor: ColorStateList
    val programFutureTextColor: ColorStateList

    init {
        // Runs on first access of the object, so AppManager must already hold a context by then.
        val context = AppManager.getContext()
        val res = context.resources

        // Debug setting display strings
        startoverFlag = res.getString(R.string.debug_startover_flag)
        recordingFlag = res.getString(R.string.debug_recording_flag)
        recordingIhOnlyFlag = res.getString(R.string.debug_recording_ih_only_flag)
        // These two are format strings, unlike the plain flags above.
        timeshiftFlagFormat = res.getString(R.string.debug_timeshift_flag_fmt)
        catchupFlagFormat = res.getString(R.string.debug_catchup_flag_fmt)

        // Shared drawables
        transparentDrawable = PaintDrawable(res.getColor(R.color.transparent))
        // Fixed 13 by 13 pixel bounds, independent of density.
        transparentDrawable.setBounds(0, 0, 13, 13)

        // Dimensions
        programLeftPadding = res.getDimensionPixelSize(R.dimen.epg_program_view_left_padding)

        // Color state lists resolve the text color from each view's state.
        programTextColor = res.getColorStateList(R.color.epg_program_text_color)
        programFutureTextColor = res.getColorStateList(R.color.epg_program_future_text_color)
    }
}
