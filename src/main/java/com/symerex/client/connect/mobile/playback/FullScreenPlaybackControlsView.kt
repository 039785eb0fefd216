/*
 * Inflates the full-screen playback controls layout into this view and binds each inherited
 * control field to its child view. Every button shares one click listener that dispatches on the
 * view id. Each click is first reported as a controls interaction. It then either calls a listener
 * callback, calls an inherited seek or play-pause method, opens the audio options dialog, or
 * advances the current media session to its next item. The seek bar gets its own change listener.
 * Arrow animators are built for the forward and rewind tap symbols, and this view reports skip as
 * not allowed.
 */
package com.symerex.client.connect.mobile.playback

import android.app.Dialog
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import com.quadro.tv.platform.R
import app.captions.MediaSessionManager as MediaSessionHolder
import app.playback.options.DialogHelper
import d.a.a.a.c.playback.ArrowsAnimator
import d.a.a.a.c.playback.AudioOptionsDialog
import java.lang.ref.WeakReference

class FullScreenPlaybackControlsView
@JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, styleID: Int = 0)
    : MobilePlaybackControlsView(context, attrs, styleID) {

    override fun inflateLayout() {
        // The layout is inflated with this view as root, so its children are attached here. It
        // must run before the findViewById lookups below, or they would find nothing.
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.playback_controls, this)

        headerTextView1 = findViewById(R.id.playback_txt_title1)
        headerThumb = findViewById(R.id.playback_thumb)
        headerTextView2 = findViewById(R.id.playback_txt_title2)
        parentalRating = findViewById(R.id.parental_rating)
        mediaQuality = findViewById(R.id.media_quality)

        playPauseBtn = findViewById(R.id.playback_btn_playpause)
        forwardBtn = findViewById(R.id.playback_btn_forward)
        rewindBtn = findViewById(R.id.playback_btn_rewind)

        seekbarCurrentText = findViewById(R.id.playback_txt_seekcurrent)
        seekBar = findViewById(R.id.playback_seekbar)
        seekbarTotalText = findViewById(R.id.playback_txt_seektotal)
        seekbarTimeIndicator = findViewById(R.id.playback_txt_seektime)

        skipBtn = findViewById(R.id.playback_btn_skip)

        audioOptionsBtn = findViewById(R.id.playback_btn_audio_options)
        recordButton = findViewById(R.id.playback_btn_record)
        backBtn = findViewById(R.id.back_btn)

        playBackHeaderView = findViewById(R.id.titlebar_container)
        playbackControlsHolder = findViewById(R.id.control_center)
        seekControlsHolder = findViewById(R.id.controls_layout)

        rewindCounter = findViewById(R.id.rewind_counter)
        rewindSymbol = findViewById(R.id.rwd_skip_tap)
        forwardCounter = findViewById(R.id.forward_counter)
        forwardSymbol = findViewById(R.id.ff_skip_tap)

        detailsButton = findViewById(R.id.playback_btn_details)

        // onControlsInteraction fires for every clicked control, back included, before that
        // control's own action runs.
        val controlClickListener = View.OnClickListener { view ->
            playbackControlsListener?.onControlsInteraction()
            when (view.id) {
                R.id.back_btn -> playbackControlsListener?.onBackRequested()
                R.id.playback_btn_audio_options -> {
                    // audioTrackPresenter is force-unwrapped, so tapping audio options while it is
                    // null throws a NullPointerException.
                    val dialog: Dialog = AudioOptionsDialog(context, audioModel, audioTrackPresenter!!, mediaPlaybackController)
                    // Any dialog the helper already tracks is dismissed before the new one is
                    // registered, so the helper holds at most one. The weak reference lets the
                    // dialog be collected once it is gone.
                    DialogHelper.instance.dismissDialog()
                    DialogHelper.instance.currentDialog = WeakReference(dialog)
                    dialog.show()
                }
                R.id.playback_btn_details -> playbackControlsListener?.onShowDetails()
                R.id.playback_btn_forward -> seekForward()
                R.id.playback_btn_playpause -> togglePlayPause()
                R.id.playback_btn_rewind -> seekBackward()
                R.id.playback_btn_skip -> {
                    val session = MediaSessionHolder.getInstance().playbackSession
                    // If there is no session, or isSeekableMedia returns false, the skip tap does
                    // nothing beyond the interaction callback.
                    if (session != null && isSeekableMedia(session)) {
                        // Playback stops even when the session has no next content. On the last
                        // item, skip therefore ends playback without starting anything else.
                        mediaPlaybackController.stopPlayback()
                        // Move on to the next item of the session, if there is one, and play it.
                        if (session.hasNextContent()) {
                            // The index is advanced before playCurrentItem is called, so that call
                            // runs with the new index in place.
                            session.index++
                            mediaPlaybackController.playCurrentItem()
                        }
                    }
                }
            }
        }

        playPauseBtn.setOnClickListener(controlClickListener)
        forwardBtn.setOnClickListener(controlClickListener)
        rewindBtn.setOnClickListener(controlClickListener)

        skipBtn.setOnClickListener(controlClickListener)

        audioOptionsBtn.setOnClickListener(controlClickListener)
        backBtn.setOnClickListener(controlClickListener)
        detailsButton.setOnClickListener(controlClickListener)
        seekBar.setOnSeekBarChangeListener(seekBarChangeListener)

        showSkipBtn = false

        // The second argument is false for the forward symbol and true for the rewind symbol.
        ffAnimator = ArrowsAnimator(forwardSymbol, false)
        rwdAnimator = ArrowsAnimator(rewindSymbol, true)
    }

    override fun isSkipAllowed(): Boolean {
        return false
    }

}
