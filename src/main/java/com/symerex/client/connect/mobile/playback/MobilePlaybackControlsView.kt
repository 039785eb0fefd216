/*
 * Implements the mobile on-screen playback controls as an abstract FrameLayout. Subclasses inflate
 * the layout and assign the lateinit views, and a MobilePlaybackController set through
 * setMediaController does the playback work. Rewind/forward taps and seek bar drags move only the
 * RangedSeekBar's progress at first. The controller's seekToProgress runs later: 650 ms after the
 * last tap, or when a drag ends and the controller allows that direction. A main-looper Handler
 * runs posted view updates and the delayed counter reset, while header text, blackout enablement
 * and skip visibility are read from the session held by MediaSessionManager.
 */
package com.symerex.client.connect.mobile.playback

import android.content.Context
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.log.event.EventConstants
import com.symerex.client.connect.core.media.audio.AudioTrackPresenter
import com.symerex.client.connect.core.media.constants.MediaConstants
import com.symerex.client.connect.core.ui.RangedSeekBar
import com.symerex.client.connect.core.ui.ToastHelper
import com.symerex.client.connect.core.util.metadata.TokenTranslationMaps
import com.quadro.tv.platform.R
import app.error.code.ErrorCodeBuilder
import app.image.ChannelLogoLoader
import app.analytics.RemoteLogHub
import app.captions.MediaSessionManager
import player.audio.AudioTrackSelector
import app.playback.session.PlaybackSessionModel
import app.recordings.manage.RecordingButtonBinder
import app.content.AppUtils
import app.content.dictionary.Dictionary
import app.data.tokens.TemplateRenderer
import d.a.a.a.c.playback.ArrowsAnimator
import d.a.a.a.c.playback.MobilePlaybackController
import d.a.a.a.c.playback.MobilePlaybackControllersView
import app.recording.list.RecordingPresenterFactory
import app.track.model.StringUtils
import app.subscribe.TimeUtil

abstract class MobilePlaybackControlsView : FrameLayout, MobilePlaybackControllersView {

    lateinit var backBtn: ImageButton
    lateinit var detailsButton: Button

    lateinit var headerTextView1: TextView
    lateinit var headerTextView2: TextView
    lateinit var parentalRating: TextView
    lateinit var mediaQuality: TextView
    lateinit var headerThumb: ImageView
    lateinit var recordButton: Button

    var showSkipBtn: Boolean = false

    lateinit var playPauseBtn: ImageButton
    lateinit var rewindBtn: ImageButton
    lateinit var forwardBtn: ImageButton
    lateinit var skipBtn: ImageButton
    lateinit var audioOptionsBtn: Button
    lateinit var seekBar: RangedSeekBar
    lateinit var seekbarCurrentText: TextView
    lateinit var seekbarTotalText: TextView
    lateinit var seekbarTimeIndicator: TextView
    lateinit var playBackHeaderView: View
    lateinit var playbackControlsHolder: View
    lateinit var seekControlsHolder: View
    lateinit var mediaPlaybackController: MobilePlaybackController
    var playbackControlsListener: PlaybackControlsListener? = null
    var recordButtonPresenter: RecordingPresenterFactory? = null
    var audioTrackPresenter: AudioTrackPresenter? = null
    lateinit var rwdAnimator: ArrowsAnimator
    lateinit var ffAnimator: ArrowsAnimator
    lateinit var audioModel: AudioTrackSelector

    /**
     * Main-looper handler: used for posted view updates and for the delayed counter-hide/seek
     * runnable.
     */
    private val handler: Handler
    /**
     * The pending debounce runnable from the last seekToPosition call, kept so the next tap can
     * cancel it.
     */
    private var hideCountersRunnable: Runnable? = null
    /**
     * Seconds skipped in the current burst of taps, raised by 10 per tap and reset to 0 only by
     * the hide runnable. Rewind and forward share it, so a forward tap right after a rewind tap
     * shows "+ 20".
     */
    private var seekAccumulator = 0
    lateinit var rewindCounter: TextView
    lateinit var rewindSymbol: ViewGroup
    lateinit var forwardCounter: TextView
    lateinit var forwardSymbol: ViewGroup
    /**
     * A single instance, attached to the bar only while setSeekBarVisibility(true) is in effect.
     */
    val seekBarChangeListener: SeekBarChangeHandler = SeekBarChangeHandler()

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) :
            super(context, attrs, defStyle)

    init {
        // inflateLayout runs from this superclass initializer, so it runs before handler is
        // assigned and before any subclass property initializers. It must not reach methods that
        // use handler.
        inflateLayout()

        handler = Handler(Looper.getMainLooper())
    }

    private fun setSeekTimeIndicatorVisibility(visible: Boolean) {
        seekbarTimeIndicator.visibility = if (visible) View.VISIBLE else View.GONE
        if (visible) {
            updateSeekTimeIndicator()
        }
    }

    fun togglePlayPause() {
        // Passes the new playing state to setPlayPauseBtn, which picks both the drawable and the
        // accessibility text from that flag.
        if (mediaPlaybackController.isPlaying) { // Currently playing
            mediaPlaybackController.pausePlayback()
            setPlayPauseBtn(false)
        } else {
            mediaPlaybackController.resumePlayback()
            setPlayPauseBtn(true)
        }
    }

    fun updateControlsEnabled() {
        // With no session, isBlacked is false and all four controls are enabled.
        val playbackSession = MediaSessionManager.getInstance().currentSession
        val isBlacked = playbackSession != null && playbackSession.isBlackedOut()
        playPauseBtn.isEnabled = !isBlacked
        seekBar.isEnabled = !isBlacked
        forwardBtn.isEnabled = !isBlacked
        rewindBtn.isEnabled = !isBlacked
    }

    /**
     * @return the pause image resource for the pause button
     */
    private fun getPauseResource(): Int = R.drawable.playback_btn_pause

    /**
     * @return the play image resource for the play button
     */
    private fun getPlayResource(): Int = R.drawable.playback_control_btn_play

    /**
     * Used for positioning seek time indicator.
     */
    fun updateSeekTimeIndicator() {
        // Get Rect for Progress Seekbar
        val location = IntArray(2)
        // Screen coordinates are used, so the resulting margin is only right when the indicator's
        // parent starts at the screen's left edge.
        seekBar.getLocationOnScreen(location)
        val rect = Rect(
                location[0],
                location[1],
                location[0] + seekBar.width,
                location[1] + seekBar.height)

        // width of the track without the seekbar's horizontal padding
        val anchorWidth = seekBar.width - seekBar.paddingLeft - seekBar.paddingRight

        // If the indicator is not in a RelativeLayout the cast yields null, and the posted block
        // then updates only the text.
        val layoutParams = seekbarTimeIndicator.layoutParams as? RelativeLayout.LayoutParams
        // Calculate position and margins
        val thumbPosition: Long = if (seekBar.max > 0) anchorWidth.toLong() * seekBar.progress / seekBar.max.toLong() else 0L
        // Centres the indicator on the thumb. Continuing the example with rect.left 0, indicator
        // width 100 and left padding 20, the margin is 480 - 50 + 20 = 450.
        val xPosition =
                thumbPosition + rect.left - seekbarTimeIndicator.measuredWidth / 2 + seekBar.paddingLeft

        handler.post {
            // Set margins
            layoutParams?.setMargins(xPosition.toInt(), 0, 0, layoutParams.bottomMargin)
            seekbarTimeIndicator.text = TimeUtil.formatTime(seekBar.progress.toLong())
        }
    }

    /**
     * Shows the seekbar and the header and sets the visibilities of the play/pause, rewind and
     * fast forward buttons.
     */
    fun applyControlVisibilities(showSeekbar: Boolean, showRwd: Boolean, showFf: Boolean) {
        // The seek bar and header are always shown here; showSeekbar only decides whether the
        // play/pause button is visible.
        setSeekBarVisibility(true)
        playBackHeaderView.visibility = View.VISIBLE
        playPauseBtn.visibility = if (showSeekbar) View.VISIBLE else View.INVISIBLE
        forwardBtn.visibility = if (showFf) View.VISIBLE else View.INVISIBLE
        rewindBtn.visibility = if (showRwd) View.VISIBLE else View.INVISIBLE
    }

    override fun setDuration(duration: Int) {
        RemoteLogHub.getInstance().logDebug("MobilePlaybackControlsView", "seek bar max {} ms", duration)
        // Duration is in milliseconds. The total label gets whole seconds, truncated: 5,400,999 ms
        // becomes 5400 s.
        seekBar.max = duration
        seekbarTotalText.text = AppUtils.formatDuration((duration / 1000).toLong())
    }

    override fun setSeekRange(startRange: Long, endRange: Long) {
        RemoteLogHub.getInstance().log("MobilePlaybackControlsView", EventConstants.LogLevel.VERBOSE, "set seek range from {} to {}", startRange, endRange)
        // The Long bounds are narrowed to Int to fit the bar's range fields, and the bounds are
        // then recomputed before redrawing.
        seekBar.startRange = startRange.toInt()
        seekBar.endRange = endRange.toInt()
        seekBar.updateRangeBounds()
        seekBar.postInvalidate()
    }

    override fun setPlayBtnState(isPlay: Boolean) {
        val resId = if (isPlay) getPlayResource() else getPauseResource()
        playPauseBtn.setImageResource(resId)
    }

    fun setViewVisibilityAnimated(view: View, visible: Boolean) {
        view.clearAnimation()
        view.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    fun updateSeekCounter(isRewind: Boolean) {
        // Each tap is worth 10 seconds, matching the 10000 ms step in seekForward and
        // seekBackward.
        seekAccumulator += 10
        if (isRewind) {
            rewindCounter.text = String.format("- %d", seekAccumulator)
            rewindCounter.visibility = View.VISIBLE
            rewindSymbol.visibility = View.VISIBLE
            // Only the first tap of a burst, when the accumulator is exactly 10, passes true to
            // the animator.
            rwdAnimator.animateArrows(seekAccumulator == 10)
        } else {
            forwardCounter.text = String.format("+ %d", seekAccumulator)
            forwardCounter.visibility = View.VISIBLE
            forwardSymbol.visibility = View.VISIBLE
            ffAnimator.animateArrows(seekAccumulator == 10)
        }
    }

    fun seekForward() {
        // Auto-resume is suspended first, so the delayed runnable's shouldResumePlayback check
        // decides later whether playback restarts.
        mediaPlaybackController.suspendAutoResume()
        updateSeekCounter(false)
        // Example: progress 125000 requests 135000, which seekToPosition then clamps to the bar's
        // endRange.
        seekToPosition(seekBar.progress + 10000)
    }

    open fun setForwardBtnEnabled(enabled: Boolean) {
        forwardBtn.isEnabled = enabled
    }

    fun seekBackward() {
        mediaPlaybackController.suspendAutoResume()
        updateSeekCounter(true)
        // Example: progress 5000 requests -5000, which seekToPosition clamps up to
        // seekBarStartRange.
        seekToPosition(seekBar.progress - 10000)
    }

    open fun setRewindBtnEnabled(enabled: Boolean) {
        rewindBtn.isEnabled = enabled
    }

    /**
     * @param millis    time to seek to in milliseconds
     */
    fun seekToPosition(millis: Int) {
        // Debounce: every tap cancels the pending runnable, so the controller seek only happens
        // 650 ms after the last tap of a burst.
        hideCountersRunnable?.let {
            handler.removeCallbacks(it)
        }

        // Clamps into [startRange, endRange], with the upper bound applied first. If startRange
        // exceeds endRange, startRange wins.
        val shiftedMillis = Math.max(Math.min(millis, seekBar.endRange), seekBarStartRange)
        // Only the bar and current-time label move now; the controller is not touched until the
        // runnable fires.
        setSeekBarProgress(shiftedMillis)

        hideCountersRunnable = Runnable {
            // Hide seek counters
            forwardCounter.visibility = View.INVISIBLE
            forwardSymbol.visibility = View.INVISIBLE
            ffAnimator.clearArrowAnimations()
            rewindCounter.visibility = View.INVISIBLE
            rewindSymbol.visibility = View.INVISIBLE
            rwdAnimator.clearArrowAnimations()
            // Resetting here ends the burst, so the next tap starts again from 10 and replays the
            // first-tap arrow animation.
            seekAccumulator = 0

            // Seek to progress
            mediaPlaybackController.seekToProgress()
            if (mediaPlaybackController.shouldResumePlayback()) {
                mediaPlaybackController.resumePlayback()
            }
        }

        handler.postDelayed(hideCountersRunnable, 650L)
    }

    private fun setPlayPauseBtn(playing: Boolean) {
        // The drawable change is posted while the content description below is set immediately, so
        // for a moment the description can lead the image.
        handler.post {
            playPauseBtn.setImageResource(
                    if (playing) getPlayResource()
                    else getPauseResource()
            )
        }
        playPauseBtn.contentDescription =
                Dictionary.getInstance().getString(
                        if(playing) R.string.accessibility_play
                        else R.string.accessibility_pause
                )
    }

    override fun setSeekBarProgress(progressMs: Int) {
        // Setting progress in code reaches onProgressChanged with fromUser false, which the drag
        // handler ignores, so there is no feedback loop.
        seekBar.progress = progressMs
        seekbarCurrentText.text = TimeUtil.formatTime(seekBar.progress.toLong())
    }

    override val seekBarProgress : Long get() {
        return seekBar.progress.toLong()
    }

    /**
     * Returns true only when this view is visible and its header is not; applyControlVisibilities
     * makes the header visible and so makes this false.
     */
    override fun isLive(): Boolean =
            if (this.visibility != View.VISIBLE) false
            else playBackHeaderView.visibility != View.VISIBLE

    override val seekBarStartRange: Int get() {
        return seekBar.startRange
    }

    override fun setPlayBtnVisibility(visible: Boolean) {
        // The button is shown only if requested, not live, and the controller can pause.
        val visibleAndCanPause = visible && !isLive() && mediaPlaybackController.canPause()
        setViewVisibilityAnimated(playPauseBtn, visibleAndCanPause)
    }

    override fun setSkipBtnVisibility(visible: Boolean) {

        handler.post{
            // The visibility is decided inside the posted block from the session at that moment:
            // VISIBLE for seekable media, and GONE for other media or no session.
            val currentPlaybackSession = MediaSessionManager.getInstance().playbackSession

            // Hide Skip button if the media is not seekable
            skipBtn.visibility =
                    if (currentPlaybackSession != null && isSeekableMedia(currentPlaybackSession)) View.VISIBLE else View.GONE
        }

    }

    override fun setFastForwardBtnVisibility(forwardVisible: Boolean) {
        forwardBtn.clearAnimation()
        forwardBtn.visibility = if (forwardVisible) View.VISIBLE else View.INVISIBLE
    }

    override fun setRewindBtnVisibility(rewindVisible: Boolean) {
        rewindBtn.clearAnimation()
        rewindBtn.visibility = if (rewindVisible) View.VISIBLE else View.INVISIBLE
    }

    override fun setLivePlaybackBtnVisibility(visible: Boolean) {
        // This control is not shown for mobile and is purely here to maintain the interface
    }

    override fun setRestartBtnVisibility(visible: Boolean) {
        // This control is not shown for mobile and is purely here to maintain the interface
    }

    open fun isInPipMode(): Boolean = false

    open fun skip() {
    }

    override fun setupRecordBtn(cd: ContentData?) {
        // Binds only when both the content and the presenter are non-null; otherwise the record
        // button is left as it was.
        cd?.let {
            recordButtonPresenter?.run {
                bindWithOptions(recordButton, cd, 4)
            }
        }
    }

    override fun setControlsViewVisibility(controlsVisible: Boolean) {
        visibility = if (controlsVisible) View.VISIBLE else View.GONE
    }

    override fun setSeekBarVisibility(visible: Boolean) {
        if (visible) {
            seekControlsHolder.visibility = View.VISIBLE
            // Attaching the listener only while visible means drag callbacks cannot fire from a
            // hidden bar.
            seekBar.setOnSeekBarChangeListener(seekBarChangeListener)
        } else {
            seekControlsHolder.visibility = View.GONE
            seekBar.setOnSeekBarChangeListener(null)
        }
    }

    /**
     * @param enabled   The seek thumb is shown and focusable if true, hidden and not focusable if false.
     */
    override fun setSeekThumbVisibility(enabled: Boolean) {
        if (enabled) {
            // mutate() gives this bar its own drawable state, so the alpha change does not alter
            // other views that share the thumb drawable.
            val drawable = seekBar.thumb?.mutate()
            drawable?.alpha = 255
            seekBar.isFocusable = true
        } else {
            val drawable = seekBar.thumb?.mutate()
            drawable?.alpha = 0
            seekBar.isFocusable = false
        }
    }

    /**
     * Inflate the controls layout for the mobile playback view
     */
    abstract fun inflateLayout()

    abstract fun isSkipAllowed(): Boolean

    /**
     * The header is rebound on every playback state change; it needs session content to show.
     */
    override fun refreshControls() {
        if (MediaSessionManager.getInstance().playbackSession?.currentContent != null) {
            updateHeader()
        }
    }

    // The mobile controls show a time indicator while seeking, never thumbnails.
    override fun isThumbnailVisible(): Boolean = false

    // The time indicator is shown exactly while the user drags the seek bar.
    override fun isSeekBarDragging(): Boolean = seekbarTimeIndicator.visibility == View.VISIBLE

    override fun refreshSeekBar() {
        RangedSeekBar.refreshRangeBounds(seekBar)
        seekBar.postInvalidate()
    }

    /**
     * Helper method to update the text views and the thumbnail of the mobile playback controls header.
     */
    open fun updateHeader() {

        // Reassigned below when a program is present, so the logo loader uses the same content
        // that was bound to the texts.
        var content: ContentData?
        val currentPlaybackSession = MediaSessionManager.getInstance().playbackSession
        content = currentPlaybackSession?.currentContent

        // Without a program (VOD, recordings) the session content itself is shown. Otherwise the current program is
        // shown, and the logo below loads for whichever was bound.
        if (currentPlaybackSession?.programContent == null) {
            bindContentData(
                    content,
                    headerTextView1,
                    headerTextView2)
        } else {
            content = currentPlaybackSession?.programContent
            bindContentData(
                    content,
                    headerTextView1,
                    headerTextView2)
        }

        // *** THUMBNAILS
        content?.let { ChannelLogoLoader.loadContentLogo(it, headerThumb) }
    }

    /**
     * Sets the header texts, the parental rating and the aspect ratio label for the content.
     *
     * @param content: Metadata for content
     */
    fun bindContentData(content: ContentData?, textview1: TextView?, textview2: TextView?) {
        // Callers must pass non-null content: a null passes this line, but the !! dereferences
        // below throw.
        val name = content?.title ?: ""
        textview1?.text = name

        // The title/id content description is set on phones only; tablets keep whatever
        // description the view had.
        if (!AppManager.isTablet() && textview1 != null) {
            textview1.contentDescription = content!!.title + "/" + content.contentId
        }

        val description: String
        // Movies show only the year; everything else shows season/episode followed by the title.
        if (ContentData.ContentType.MOVIE == content!!.contentType) {
            description = TemplateRenderer.render(content, "{year}")
        } else {
            description = TemplateRenderer.render(content, "{season_and_episode} - {title}")
        }

        // If the description equals the title, ignoring case, textview2 is not touched and keeps
        // its previous text. Example: title "News" with description "news".
        if (!name.equals(description, ignoreCase = true) && textview2 != null) {
            textview2.text = if (!StringUtils.isNotEmpty(description)) "" else description
        }

        // parental rating row
        val rawRating = TokenTranslationMaps.translateContent("parental_guidance_rating", content)
        val ratingLabel = TokenTranslationMaps.translateContent("media_aspect_ratio", content)

        // The rating row is made visible even when the translated text is empty.
        parentalRating.visibility = View.VISIBLE
        parentalRating.text = rawRating
        if ("16x9" == ratingLabel) {
            mediaQuality.visibility = View.VISIBLE
        } else {
            mediaQuality.visibility = View.GONE
        }
        // Re-applies the blackout enablement each time the header is bound.
        updateControlsEnabled()
    }

    /**
     * Will determine if the media of the session can be skipped through: it has to be VOD media
     * that is neither live nor an external URL.
     * @param playbackSession: Current playback session
     * @return: True if the media is seekable. False if not.
     */
    fun isSeekableMedia(playbackSession: PlaybackSessionModel): Boolean {
        var result = false
        playbackSession.let { session ->
            if (session.currentContent?.isVod() == true) {
                val mType = session.mediaType
                // Identity comparison against the LIVE and EXTERNAL_URL constants; any other media
                // type of VOD content counts as seekable.
                result = mType !== MediaConstants.MEDIA_TYPE.LIVE && mType !== MediaConstants.MEDIA_TYPE.EXTERNAL_URL
            }
        }
        return result
    }

    fun setMediaController(mediaPlaybackController: MobilePlaybackController) {
        this.mediaPlaybackController = mediaPlaybackController
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        // Each time the controls become visible, the blackout state is read again before the user
        // can touch them.
        if (visibility == View.VISIBLE) {
            updateControlsEnabled()
        }
    }

    /**
     * Drag handler for the seek bar. It compares every user move with the progress at touch start
     * and snaps back to that start when the controller forbids the direction.
     */
    inner class SeekBarChangeHandler : SeekBar.OnSeekBarChangeListener {

        /**
         * Progress at touch start; it is the reference for both the direction test and the
         * snap-back value.
         */
        var startProgress: Int = 0
        /**
         * Set only by user moves, so a touch that ends without moving is judged by the previous
         * drag's direction.
         */
        var rewinding: Boolean = false

        fun canSeekNow() =
            if (rewinding) {
                mediaPlaybackController.canRewind()
            } else {
                mediaPlaybackController.canFastForward()
            }

        override fun onProgressChanged(seekBar: SeekBar, i: Int, b: Boolean) {
            if (b) {
                rewinding = i < startProgress
                // Example: a drag from 60000 to 40000 sets rewinding; if canRewind is false, the
                // bar stays at 60000.
                var progrs = if (canSeekNow()) i else startProgress
                // Same clamp as seekToPosition, so a drag cannot leave the allowed range.
                progrs = Math.max(Math.min(progrs, this@MobilePlaybackControlsView.seekBar.endRange), seekBarStartRange)
                setSeekBarProgress(progrs)
                updateSeekTimeIndicator()
            }
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {
            // Keeps the controls from auto-hiding during the drag; onControlsInteraction at touch
            // end restarts normal handling.
            playbackControlsListener?.cancelHideControls()

            // Showing the indicator is also what makes isSeekBarDragging return true until touch
            // ends.
            setSeekTimeIndicatorVisibility(true)
            setForwardBtnEnabled(false)
            setRewindBtnEnabled(false)
            playPauseBtn.isEnabled = false
            mediaPlaybackController.suspendAutoResume()
            // Recorded last, from the bar's progress before any move of this touch.
            startProgress = seekBar.progress
        }

        override fun onStopTrackingTouch(seekBar: SeekBar) {
            playbackControlsListener?.onControlsInteraction()

            // The direction is re-checked from the last move, because permission may differ
            // between rewinding and fast-forwarding.
            if (canSeekNow()) {
                mediaPlaybackController.seekToProgress()

                if (mediaPlaybackController.shouldResumePlayback()) {
                    mediaPlaybackController.resumePlayback()
                }
            } else {
                if (rewinding) {
                    // The rewind-not-allowed toast carries code 19 and the fast-forward one code
                    // 20, both under the "MED" prefix.
                    ToastHelper.showToast(context,
                            Dictionary.getInstance().getString(R.string.playback_control_rw_not_allowed_msg),
                            ToastHelper.Duration.SHORT,
                            false,
                            ErrorCodeBuilder("MED").apply { code = 19 })
                } else {
                    ToastHelper.showToast(context,
                            Dictionary.getInstance().getString(R.string.playback_control_ff_not_allowed_msg),
                            ToastHelper.Duration.SHORT,
                            false,
                            ErrorCodeBuilder("MED").apply { code = 20 })
                }
                // The controller is told to drop the seek, because onProgressChanged kept the bar
                // at the start position.
                mediaPlaybackController.cancelSeek()
            }
            // Runs on both paths: the indicator is hidden and the three buttons are enabled again.
            setSeekTimeIndicatorVisibility(false)
            setForwardBtnEnabled(true)
            setRewindBtnEnabled(true)
            playPauseBtn.isEnabled = true
        }
    }

    /**
     * Callback contract for the host: within this class only cancelHideControls (touch start) and
     * onControlsInteraction (touch end) are invoked.
     */
    interface PlaybackControlsListener{
        fun onControlsInteraction()
        fun onShowDetails()
        fun onBackRequested(): Boolean
        fun cancelHideControls()
    }
}
