/*
 * Builds one button per post-roll duration read from a resource array and adds them to a
 * container, styling each one as selected, default or plain. bind must run before any click,
 * because each click listener writes its duration into the bound model and then calls the
 * listener's onConfirm. On mobile the buttons stack vertically. On TV they get a background
 * drawable and no selected styling.
 */
package app.recordings.manage

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import app.base.ArrayResourceIds
import app.base.DimenIds
import app.base.DialogResources
import app.base.DrawableIds
import app.base.ResIds
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.ui.AnimatedButton

/**
 * Controller to create buttons for post roll durations
 */
class PostRollButtonsController(view: ViewGroup, val actions: PostRollListener) {
    private val viewHolder = PostRollViewHolder(view)
    private val context = view.context
    /**
     * Filled by bind from the resource array; each click listener reads it by the button's
     * position.
     */
    val postRollDurations = ArrayList<Int>()
    lateinit var model: PostRollModel

    fun bind(model: PostRollModel) {
        this.model = model
        // The typed array must be recycled after reading; an entry that is not an integer is read
        // as 0.
        context.resources.obtainTypedArray(ArrayResourceIds.post_roll_duration_array).apply {
            repeat(length()) { pos -> postRollDurations.add(getInt(pos, 0)) }
        }.recycle()
        if (AppManager.isMobile()) {
            viewHolder.buttonContainer.orientation = LinearLayout.VERTICAL
        }

        // The loop index is both the button's position in the container and its index into
        // postRollDurations, which OptionClickListener relies on.
        postRollDurations.indices.forEach {
            val button = AnimatedButton(context).apply {
                id = ResIds.post_roll_duration_button
                val widthButtonSize = context.resources.getDimension(DimenIds.post_roll_duration_button_dimension).toInt()
                val heightButtonSize = context.resources.getDimension(DimenIds.post_roll_duration_button_dimension).toInt()
                layoutParams = LinearLayout.LayoutParams(widthButtonSize, heightButtonSize)
                val marginLeft = context.resources.getDimension(DimenIds.post_roll_roll_duration_button_margin).toInt()
                val marginTop = context.resources.getDimension(DimenIds.post_roll_roll_duration_button_margin).toInt()
                val marginRight = context.resources.getDimension(DimenIds.post_roll_roll_duration_button_margin).toInt()
                val marginBottom = context.resources.getDimension(DimenIds.post_roll_roll_duration_button_margin).toInt()
                (layoutParams as LinearLayout.LayoutParams).setMargins(marginLeft, marginTop, marginRight, marginBottom)

                if (AppManager.isTv()) {
                    setBackgroundResource(DrawableIds.post_roll_duration_button_bg)
                } else {
                    setBackground(null)
                }
            }

            // Selected styling beats default styling, except on TV. Example: with selected 300 and
            // default 600, the 300 button gets selected text on mobile and plain text on TV.
            postRollDurations[it].apply {
                if (this == model.selectedPostRoll && !AppManager.isTv()) {
                    button.setTextAppearance(context, DialogResources.PostRollButtonTextSelected)
                } else if (this == model.defaultPostRoll) {
                    button.setTextAppearance(context, DialogResources.PostRollButtonTextDefault)
                } else {
                    button.setTextAppearance(context, DialogResources.PostRollButtonText)
                }

                // The label is the value divided by 60, truncated: 1800 shows 30, 90 shows 1.
                button.text = (this / 60).toString()
                // The tag keeps the untruncated value for code that reads the button later.
                button.tag = this
            }
            viewHolder.buttonContainer.addView(button)

            button.setOnClickListener(OptionClickListener(it))
        }
    }

    /**
     * Holds the index, not the value, so the click reads whatever postRollDurations holds at that
     * position when tapped.
     */
    private inner class OptionClickListener(private val index: Int) : View.OnClickListener {

        override fun onClick(v: View) {
            model.selectedPostRoll = postRollDurations[index]
            actions.onConfirm()
        }
    }

    private class PostRollViewHolder(view: ViewGroup) {
        val buttonContainer: LinearLayout = view.findViewById(ResIds.post_roll_duration_button_view)
    }

    /**
     * Only onConfirm is called here, after the model's selection is updated.
     */
    interface PostRollListener {
        fun close()
        fun onConfirm()
    }
}
