/*
 * Click handler for one post-roll option. It stores the chosen duration and confirms only when
 * that duration differs from the current selection, then always closes.
 */
package app.recordings.manage

import android.view.View

class OptionClickListener (
    private val controller: PostRollButtonsController,
    private val optionIndex: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        val duration = controller.postRollDurations[optionIndex].toInt()
        if (duration != controller.model.selectedPostRoll) {
            controller.model.selectedPostRoll = duration
            controller.actions.onConfirm()
        }
        controller.actions.close()
    }
}
