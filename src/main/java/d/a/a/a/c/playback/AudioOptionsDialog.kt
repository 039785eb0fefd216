/*
 * Shows a full-screen dialog with two lists: audio tracks from an AudioTrackSelector and caption
 * options from ClosedCaptionManager. Each row is a TrackViewHolder with a title button and a
 * checkmark. A row click goes to a click listener, which changes the selection, runs the adapter's
 * onChanged runnable to clear the visible rows through resetVisibleSelection, and then marks its
 * own row. On bind, each row compares itself with the model's current selection, so re-binding
 * shows the state the models hold. The selector's listener refreshes the audio list whenever the
 * model reports a change.
 */
package d.a.a.a.c.playback

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.media.audio.AudioTrackPresenter
import com.symerex.client.connect.core.util.ImmutableMap
import com.quadro.tv.platform.R
import app.content.dictionary.Dictionary
import app.di.AppComponent
import app.image.FullScreenDialog
import app.captions.ClosedCaptionManager
import player.audio.AudioTrackSelector

class AudioOptionsDialog(context: Context,
                         val audioTrackModel: AudioTrackSelector,
                         private val audioTrackPresenter: AudioTrackPresenter,
                         private val controller: MobilePlaybackController) : FullScreenDialog(context) {
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.audio_options)

        val audioTrackList = findViewById<RecyclerView>(R.id.audio_track_list)
        val ccList = findViewById<RecyclerView>(R.id.cc_list)
        val closeButton = findViewById<ImageButton>(R.id.close_audio_options)
        closeButton.setOnClickListener { view -> cancel() }
        // The indices runnable gets this dialog and the audio list, so a click can clear the
        // attached rows before marking the new one.
        val audioTrackAdapter = AudioTrackAdapter(
                audioTrackModel,
                audioTrackPresenter,
                AudioTrackIndicesRunnable(this, audioTrackList),
                (AppManager.component as AppComponent.RestClientComponent).clientDictionary)
        audioTrackList.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        audioTrackList.adapter = audioTrackAdapter
        // Assigning replaces any listener the selector held before, so model changes now refresh
        // this dialog's list.
        audioTrackModel.listener = AudioModelChangeListener(audioTrackList, audioTrackAdapter)
        ccList.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        // The controller supplies the media controller that caption clicks send their custom
        // action to.
        ccList.adapter = CcOptionsAdapter(ClosedCaptionManager,
                controller, CcIndicesRunnable(this, ccList))
    }

    /**
     * Binds one row per track in the selector; presenter turns a track key into its display name,
     * and dictionary builds the accessibility label.
     */
    class AudioTrackAdapter(val model: AudioTrackSelector,
                            private val presenter: AudioTrackPresenter,
                            val onChanged: Runnable?,
                            val dictionary: Dictionary)
        : RecyclerView.Adapter<TrackViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TrackViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            val view = inflater.inflate(R.layout.audio_track_view, parent, false)
            return TrackViewHolder(view)
        }

        override fun onBindViewHolder(holder: TrackViewHolder, pos: Int) {
            val track = model.tracks[pos]
            val trackName = presenter.getDisplayTrack(track)
            holder.titleButton.text = trackName
            // The {OPTION} placeholder in the translated string is filled with the same display
            // name shown on the button.
            holder.titleButton.contentDescription = dictionary.translate(R.string.accessibility_audio_setting,
                    ImmutableMap.of("{OPTION}", trackName))
            // Selection is equality with the selector's selected track, so no row is checked when
            // no track equals it.
            val isSelected = track == model.selectedTrack
            holder.titleButton.isSelected = isSelected
            holder.checkmark.visibility = if (isSelected) View.VISIBLE else View.INVISIBLE
            // The listener captures this position, track and holder; holders are recycled, so each
            // bind replaces the previous listener.
            val clickListener = AudioTrackItemClickListener(this, pos, track, holder)

            holder.titleButton.setOnClickListener(clickListener)
        }

        override fun getItemCount(): Int {
            return model.tracks.size
        }
    }

    /**
     * An adapter responsible for displaying caption options allowing the user to turn captions on or off.
     */
    class CcOptionsAdapter(
            val ccManager: ClosedCaptionManager,
            val controller: MobilePlaybackController,
            val onChanged: Runnable?) : RecyclerView.Adapter<TrackViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TrackViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            val view = inflater.inflate(R.layout.audio_track_view, parent, false)
            return TrackViewHolder(view)
        }

        override fun onBindViewHolder(holder: TrackViewHolder, pos: Int) {
            val optionLabels = ccManager.optionLabels
            // Label 0 counts as the captions-off option, because the click listener enables
            // captions for any other label. Example: with labels [A, B, C], tapping B or C enables
            // captions and tapping A disables them.
            val defaultName = optionLabels[0]
            val trackName = optionLabels[pos]
            holder.titleButton.setText(trackName)
            // Rows are matched to the current caption label by text, so two identical labels would
            // both show as selected.
            val isSelected = trackName == ccManager.currentLabel
            holder.titleButton.isSelected = isSelected
            holder.checkmark.visibility = if (isSelected) View.VISIBLE else View.INVISIBLE
            val clickListener = SubtitleOptionClickListener(this, trackName, defaultName, holder)
            holder.titleButton.setOnClickListener(clickListener)
        }

        override fun getItemCount(): Int {
            return ccManager.optionLabels.size
        }

    }

    /**
     * Both adapters use this holder. Both inflate audio_track_view, and the holder looks up its
     * title and checkmark views once per view.
     */
    class TrackViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleButton = view.findViewById<Button>(R.id.title)
        val checkmark = view.findViewById<ImageView>(R.id.checkmark)
    }

    companion object {

        /**
         * Clears the selected state of the option views at the given child indices.
         *
         * @param dialog the audio options dialog
         * @param optionsList the RecyclerView containing the options
         * @param indices the child indices to reset
         */
        @JvmStatic
        fun resetVisibleSelection(dialog: AudioOptionsDialog, optionsList: RecyclerView?, indices: IntRange) {
            // A null list makes the call do nothing.
            if (optionsList == null) {
                return
            }
            // Indices without an attached child view are skipped
            for (index in indices) {
                // Indices count attached child views, not adapter positions. Rows scrolled off
                // screen are not touched here; they get their state again from onBindViewHolder.
                val viewChild = optionsList.getChildAt(index)
                if (viewChild != null) {
                    val viewHolder = optionsList.getChildViewHolder(viewChild)
                    if (viewHolder != null) {
                        // Both adapters create only TrackViewHolder, so the cast matches every
                        // child of these lists.
                        val trackViewHolder = viewHolder as TrackViewHolder?
                        trackViewHolder!!.titleButton.isSelected = false
                        trackViewHolder.checkmark.visibility = View.INVISIBLE
                    }
                }
            }
        }
    }
}
