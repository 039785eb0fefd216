/*
 * Sets a recording button's text, selected state, visibility and click handling from the action
 * type that a RecordingActionHandler reports for a piece of content. Every bind first builds a new
 * handler through the subclass's createActionHandler and stores the status on it, so
 * recordingActionHandler is only usable after a bind. Status 4 takes the toggle path in
 * bindStatus, which sets only the selected state and visibility. Any other status picks a
 * localized label in bindWithOptions. Clicks go to recordContent, and a successful result rebinds
 * the button so it shows the new state.
 */
package app.recordings.manage

import android.content.Context
import android.view.View
import android.widget.Button
import app.base.AppStrings
import app.captions.ReceiverOwner as PlaybackUtils
import app.content.dictionary.Dictionary
import com.symerex.client.connect.core.datasources.ContentData

internal abstract class RecordingButtonBinder {
    lateinit var recordingActionHandler: RecordingActionHandler

    /**
     * Uses the defaults: no callback, and a rebind after each successful click.
     */
    fun bind(delete: Button, content: ContentData, status: Int) {
        bindWithOptions(delete, content, status)
    }

    fun bindStatus(button: Button?, contentData: ContentData, status: Int, listener: BoolIntListener?) {
        // A null button throws here, before any handler is created.
        setupHandler(button!!.context, status)
        // Types 1 and 5 show the button unselected, and types 2, 3, 4 and 6 show it selected. Type
        // 8 and every other type hide it.
        when (recordingActionHandler.getRecordingActionType(contentData)) {
            1, 5 -> {
                button.isSelected = false
                button.visibility = View.VISIBLE
            }
            2, 3, 4, 6 -> {
                button.isSelected = true
                button.visibility = View.VISIBLE
            }
            8 -> button.visibility = View.GONE
            else -> button.visibility = View.GONE
        }
        // Replaces any earlier listener; the status is passed on as index so a successful click
        // rebinds with the same status.
        button.setOnClickListener(BindClickListener(contentData, button, status, listener))
    }

    /**
     * Binds the button's text, visibility and click handling to the recording state of the content
     */
    fun bindWithOptions(
        button: Button,
        contentData: ContentData,
        status: Int,
        callback: BoolIntListener? = null,
        refreshOnSuccess: Boolean = true
    ){
        // A fresh handler replaces the previous one on every call, including the bindStatus path
        // below.
        setupHandler(button.context,status)
        if (status == 4) {
            bindStatus(button, contentData, status, callback)
        } else {
            var buttonText = AppStrings.start_recording
            // These defaults apply to unmatched types; for example, type 8 leaves the
            // start_recording text on a hidden button.
            var visibility = View.GONE
            when (recordingActionHandler.getRecordingActionType(contentData)) {
                1, 7 -> {
                    buttonText = when {
                        // The record-to-watch label needs all four conditions; if any one fails,
                        // the button falls back to the start label.
                        !PlaybackUtils.isUserInHome() && PlaybackUtils.isRecordingOohEnabled() && !PlaybackUtils.canPlayWithoutRecordings(contentData) && PlaybackUtils.hasPlayableContent(contentData) ->
                            AppStrings.record_to_watch_button_title
                        else ->  AppStrings.start_recording
                    }
                    visibility = View.VISIBLE
                }
                3 -> {
                    buttonText = when {
                        // Status 3 selects the short labels (stop, delete, cancel); other statuses
                        // select the longer recording-specific ones.
                        status == 3 -> AppStrings.stop_button_title
                        else -> AppStrings.stop_recording_text
                    }
                    visibility = View.VISIBLE
                }
                4 -> {
                    buttonText = when {
                        status == 3 -> AppStrings.delete_button_title
                        else -> AppStrings.delete_record_button_title
                    }
                    visibility = View.VISIBLE
                }
                2 -> {
                    buttonText = when {
                        status == 3 -> AppStrings.cancel_btn
                        else -> AppStrings.cancel_recording_text
                    }
                    visibility = View.VISIBLE
                }
                // The also block sets the label as a side effect while visibility becomes VISIBLE.
                5, 9 -> visibility = View.VISIBLE.also { buttonText = AppStrings.start_recording }
                6 ->  visibility = View.VISIBLE.also{ buttonText = AppStrings.manage_recording_button_title}
            }
            button.text = Dictionary.getInstance().getString(buttonText)
            button.visibility = visibility
            button.isClickable = true
            // refreshOnSuccess and callback travel with the listener, so the rebind after a click
            // keeps the same callback.
            button.setOnClickListener(RecordingClickListener(this, button, contentData, refreshOnSuccess, status, callback))
        }
    }

    fun setupHandler(context: Context, status: Int) {
        recordingActionHandler = createActionHandler(context)
        // Set right after creation so the new handler sees the status before any action type is
        // queried.
        recordingActionHandler.mRecordingStatus = status
    }


    fun release (){
        // Calling release before any bind does nothing, because the handler was never assigned.
        if (::recordingActionHandler.isInitialized) {
            recordingActionHandler.dispose()
        }
    }

    abstract fun createActionHandler(context: Context): RecordingActionHandler

    internal inner class BindClickListener(
            private val data: ContentData,
            private val button: Button,
            private val index: Int,
            private val callback: BoolIntListener?
    ) : View.OnClickListener {

        override fun onClick(view: View) {

            recordingActionHandler.recordContent(data, BindCallback())
        }

        inner class BindCallback : BoolIntListener {
            override fun onChanged(success: Boolean, status: Int) {
                if(success) {
                    bindStatus(button, data, index, callback)
                }
                // The callback hears every result, success or failure, after any rebind has
                // already run.
                callback?.onChanged(success, status)
            }
        }
    }
}
