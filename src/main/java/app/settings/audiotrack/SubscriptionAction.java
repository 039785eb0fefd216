package app.settings.audiotrack;

import rx.functions.Action1;

/**
 * Rebinds the caption option list on every caption state change, so the checked row follows the
 * current state.
 */
public class SubscriptionAction implements Action1<Object> {

    public final AudioTrackPanel.CaptionAdapter adapter;

    public SubscriptionAction(AudioTrackPanel.CaptionAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void call(Object enabled) {
        adapter.notifyDataSetChanged();
    }
}
