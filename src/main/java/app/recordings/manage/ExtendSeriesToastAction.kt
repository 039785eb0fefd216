/*
 * Shows a toast saying the series' post-roll was extended, naming the series and the channels it
 * records on. The text is built from dictionary templates whose placeholders are filled from the
 * content data.
 */
package app.recordings.manage

import app.base.AppStrings
import app.track.model.StringUtils
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.connect.core.ui.ToastHelper
import com.symerex.client.connect.core.util.ImmutableMap
import rx.functions.Action0

class ExtendSeriesToastAction(private val owner: RecordingActionsBase, private val extensionSeconds: Int, private val contentData: ContentData) : Action0 {
    override fun call() {
        // Integer division truncates: 90 seconds gives 1 minute, and 59 seconds gives 0, which
        // picks the zero-extension message.
        val extensionMinutes = extensionSeconds / 60
        val channels = RecordingUtils.getChannelNamesForSeries(contentData.seriesId)

        // The zero template is given no {EXTENSION_VALUE}, only the title and channel list.
        val message = if (extensionMinutes == 0) {
            owner.dictionary.getString(
                    AppStrings.extend_series_postroll_message_zero,
                    ImmutableMap.of("{SERIES_TITLE}", contentData.seriesName,
                            "{CHANNEL_LIST}", StringUtils.join(channels))
            )
        } else {
            owner.dictionary.getString(
                    AppStrings.extend_series_postroll_message,
                    ImmutableMap.of("{SERIES_TITLE}", contentData.seriesName,
                            "{CHANNEL_LIST}", StringUtils.join(channels),
                            "{EXTENSION_VALUE}", extensionMinutes.toString())
            )
        }

        ToastHelper.showToast(owner.context, message)
    }
}
