package app.settings.audiotrack;

import player.audio.AudioTrackSelector;

/**
 * Rebinds the audio track list whenever the selector's tracks or selection change. The refresh is
 * posted, so it runs on the UI thread after the current message.
 */
public class ListRefreshListener implements AudioTrackSelector.Callback {

    public final AudioTrackPanel.ViewHolder viewHolder;
    public final AudioTrackPanel.AudioAdapter adapter;

    public ListRefreshListener(AudioTrackPanel.ViewHolder viewHolder, AudioTrackPanel.AudioAdapter adapter) {
        this.viewHolder = viewHolder;
        this.adapter = adapter;
    }

    @Override
    public void onChanged() {
        viewHolder.audioTracks.post(adapter::notifyDataSetChanged);
    }
}
