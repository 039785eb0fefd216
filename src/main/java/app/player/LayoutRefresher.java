/*
 * A Runnable that re-applies a video view's current layout params unchanged; the view it acts on
 * is the constructor's second argument.
 */
package app.player;

import android.view.ViewGroup;

import com.symerex.client.mediaengine.VideoView;

public class LayoutRefresher implements Runnable {
    public final VideoView view;

    public LayoutRefresher(VideoView view, VideoView mediaView) {
        this.view = mediaView;
    }

    @Override
    public void run() {
        ViewGroup.LayoutParams layoutParams = this.view.getLayoutParams();
        this.view.setLayoutParams(layoutParams);
    }
}
