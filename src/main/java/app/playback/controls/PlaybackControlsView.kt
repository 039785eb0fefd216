/*
 * Contract the presenter drives: it reads seek bar progress, start range, drag and thumbnail
 * state, and pushes duration, seek range and progress in milliseconds, plus the visibility and
 * state of the play, live, restart and record controls.
 */
package app.playback.controls

import com.symerex.client.connect.core.datasources.ContentData

interface PlaybackControlsView {

    val seekBarProgress: Long
    val seekBarStartRange: Int

    fun refreshControls()

    fun setDuration(ms: Int)

    fun setSeekRange(lower: Long, upper: Long)

    fun setSeekBarProgress(ms: Int)

    fun isThumbnailVisible(): Boolean

    fun isSeekBarDragging(): Boolean

    fun refreshSeekBar()

    fun setupRecordBtn(programContentData: ContentData?)

    fun setLivePlaybackBtnVisibility(visible: Boolean)

    fun setPlayBtnVisibility(visible: Boolean)

    fun setPlayBtnState(state: Boolean)

    fun setRestartBtnVisibility(visible: Boolean)

    fun setSeekThumbVisibility(visible: Boolean)
}
