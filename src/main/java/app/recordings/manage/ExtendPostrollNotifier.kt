/*
 * Shows a toast giving, in whole minutes, how far a recording's postroll was extended, with text
 * from owner's dictionary.
 */
package app.recordings.manage

import com.symerex.client.connect.core.ui.ToastHelper
import com.symerex.client.connect.core.util.ImmutableMap
import app.base.AppStrings
import rx.functions.Action0

class ExtendPostrollNotifier(val owner: RecordingActionsBase, val postrollSeconds: Int) : Action0 {

    override fun call() {
        // Integer division drops leftover seconds: 90 gives 1 minute, and 59 gives 0, which picks
        // the zero message.
        val postrollMinutes = postrollSeconds / 60

        val message: String
        if (postrollMinutes == 0) {
            message = owner.dictionary.getString(AppStrings.extend_individual_postroll_message_zero)
        } else {
            message = owner.dictionary.getString(AppStrings.extend_individual_postroll_message,
                    ImmutableMap.of("{EXTENSION_VALUE}", Integer.toString(postrollMinutes)))
        }

        ToastHelper.showToast(owner.context, message)
    }
}
