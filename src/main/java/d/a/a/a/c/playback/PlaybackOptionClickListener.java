/*
 * Click handler for a playback option row. It holds the binder, content and on-air flag captured
 * at bind time and forwards them to onPlayClicked, so a tap acts on the row's data as it was when
 * bound.
 */
package d.a.a.a.c.playback;

import android.view.View;

import com.symerex.client.connect.core.datasources.ContentData;

public final class PlaybackOptionClickListener implements View.OnClickListener {
    private final MobilePlaybackOptionBinder binder;
    private final ContentData contentData;
    private final boolean onAir;

    public PlaybackOptionClickListener(MobilePlaybackOptionBinder binder, ContentData contentData, boolean onAir) {
        this.binder = binder;
        this.contentData = contentData;
        this.onAir = onAir;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        this.binder.onPlayClicked(this.contentData, this.onAir);
    }
}
