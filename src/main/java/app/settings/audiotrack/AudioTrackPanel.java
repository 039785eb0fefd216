package app.settings.audiotrack;

import android.support.v4.media.session.MediaControllerCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.symerex.client.connect.core.media.audio.AudioTrackPresenter;
import com.symerex.client.connect.core.util.ImmutableMap;

import java.util.List;

import app.R;
import app.captions.ClosedCaptionManager;
import app.content.dictionary.Dictionary;
import app.media.session.CustomActions;
import app.track.model.AudioTrackKey;
import player.audio.AudioTrackSelector;
import rx.Subscription;

/**
 * The audio and caption option lists of the TV playback overlay. One list shows the tracks of
 * {@link #trackSelector}, the other the caption options of {@link ClosedCaptionManager}. In both a
 * chosen row has a selected title and a visible checkmark.
 */
public class AudioTrackPanel {

    public final AudioTrackSelector trackSelector;
    public final AudioTrackPresenter trackPresenter;
    public final Dictionary dictionary;
    /** Bound by the overlay for each new view; null after release. */
    public ViewHolder viewHolder;
    /** Refreshes the caption list on caption state changes while a view is bound. */
    public Subscription ccSubscription;

    public AudioTrackPanel(AudioTrackSelector trackSelector, AudioTrackPresenter trackPresenter, Dictionary dictionary) {
        this.trackSelector = trackSelector;
        this.trackPresenter = trackPresenter;
        this.dictionary = dictionary;
    }

    /**
     * Detaches the panel from its view: the caption subscription is dropped and the selector no
     * longer refreshes the old list.
     */
    public void release() {
        if (ccSubscription != null) {
            ccSubscription.unsubscribe();
            ccSubscription = null;
        }
        trackSelector.setListener(null);
        viewHolder = null;
    }

    /**
     * Holds the two option lists found in the audio options view.
     */
    public static class ViewHolder {
        public final View root;
        public final AudioTrackSelector trackSelector;
        public final RecyclerView audioTracks;
        public final RecyclerView captionTracks;

        public ViewHolder(View root, AudioTrackSelector trackSelector) {
            this.root = root;
            this.trackSelector = trackSelector;
            this.audioTracks = (RecyclerView) root.findViewById(R.id.audio_track_list);
            this.captionTracks = (RecyclerView) root.findViewById(R.id.cc_list);
            audioTracks.setLayoutManager(new LinearLayoutManager(root.getContext(), RecyclerView.VERTICAL, false));
            captionTracks.setLayoutManager(new LinearLayoutManager(root.getContext(), RecyclerView.VERTICAL, false));
        }
    }

    /**
     * Row views of both lists (audio_track_view holds title and checkmark).
     */
    public static class TrackViewHolder extends RecyclerView.ViewHolder {
        public final Button titleButton;
        public final ImageView checkmark;

        public TrackViewHolder(View view) {
            super(view);
            titleButton = (Button) view.findViewById(R.id.title);
            checkmark = (ImageView) view.findViewById(R.id.checkmark);
        }

        public void setChecked(boolean checked) {
            titleButton.setSelected(checked);
            checkmark.setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Row pos shows trackSelector.tracks[pos]. A click on another track selects it and rebinds the
     * list, so only the chosen row stays checked.
     */
    public static class AudioAdapter extends RecyclerView.Adapter<TrackViewHolder> {
        public final AudioTrackSelector trackSelector;
        public final AudioTrackPresenter trackPresenter;
        public final Dictionary dictionary;

        public AudioAdapter(AudioTrackSelector trackSelector, AudioTrackPresenter trackPresenter, Dictionary dictionary) {
            this.trackSelector = trackSelector;
            this.trackPresenter = trackPresenter;
            this.dictionary = dictionary;
        }

        @Override
        public TrackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.audio_track_view, parent, false);
            return new TrackViewHolder(view);
        }

        @Override
        public void onBindViewHolder(TrackViewHolder holder, int position) {
            final AudioTrackKey track = trackSelector.getTracks().get(position);
            String trackName = trackPresenter.getDisplayTrack(track);
            holder.titleButton.setText(trackName);
            holder.titleButton.setContentDescription(dictionary.translate(R.string.accessibility_audio_setting,
                    ImmutableMap.of("{OPTION}", trackName)));
            holder.setChecked(track.equals(trackSelector.getSelectedTrack()));
            holder.titleButton.setOnClickListener(v -> {
                // Re-clicking the selected track has no effect.
                if (track.equals(trackSelector.getSelectedTrack())) {
                    return;
                }
                trackSelector.selectAudioTrack(track);
                notifyDataSetChanged();
            });
        }

        @Override
        public int getItemCount() {
            return trackSelector.getTracks().size();
        }
    }

    /**
     * Row 0 is the "off" option; any other row turns captions on. Rows are matched by label
     * against the current label.
     */
    public static class CaptionAdapter extends RecyclerView.Adapter<TrackViewHolder> {
        public final ClosedCaptionManager captionManager;
        public final MediaControllerCompat mediaController;

        public CaptionAdapter(ClosedCaptionManager captionManager, MediaControllerCompat mediaController) {
            this.captionManager = captionManager;
            this.mediaController = mediaController;
        }

        @Override
        public TrackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.audio_track_view, parent, false);
            return new TrackViewHolder(view);
        }

        @Override
        public void onBindViewHolder(TrackViewHolder holder, int position) {
            List<String> labels = captionManager.getOptionLabels();
            final String defaultName = labels.get(0);
            final String trackName = labels.get(position);
            holder.titleButton.setText(trackName);
            holder.setChecked(trackName.equals(captionManager.getCurrentLabel()));
            holder.titleButton.setOnClickListener(v -> {
                // Clicking the option already in use does nothing.
                if (trackName.equals(captionManager.getCurrentLabel())) {
                    return;
                }
                boolean enable = !trackName.equals(defaultName);
                captionManager.setCaptionsEnabled(enable);
                CustomActions.setClosedCaptions(mediaController, enable);
                notifyDataSetChanged();
            });
        }

        @Override
        public int getItemCount() {
            return captionManager.getOptionLabels().size();
        }
    }
}
