/*
 * Action that shows a long toast saying a series recording stopped, with the localized text taken
 * from the actions' dictionary.
 */
package app.recordings.manage

import app.base.AppStrings
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.ui.ToastHelper
import com.symerex.client.connect.core.util.ImmutableMap
import rx.functions.Action0

class SeriesStoppedToast internal constructor(
    private val recordingActions: RecordingActionsBase,
    private val program: ContentData,
    private val channelNames: String
) : Action0 {
    override fun call() {
        val dictionary = recordingActions.dictionary
        // {SERIES_TITLE} is filled with the program subtitle and {CHANNEL_LIST} with the given
        // channel-names string.
        val message = dictionary.getStringReplaced(AppStrings.series_recording_stopped_text,
            ImmutableMap.of(
                "{SERIES_TITLE}", program.subtitle,
                "{CHANNEL_LIST}", channelNames))
        ToastHelper.showToast(recordingActions.context, message, ToastHelper.Duration.LONG)
    }
}
