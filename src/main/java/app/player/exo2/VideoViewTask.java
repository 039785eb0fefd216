/*
 * A Callable that runs Exo2Player.waitForSurface on the given view and then returns that same
 * view, so a Future for it completes only after that call returns.
 */
package app.player.exo2;

import com.symerex.client.mediaengine.VideoView;

import java.util.concurrent.Callable;

/**
 * task that prepares the video view
 */
public final class VideoViewTask implements Callable<VideoView> {

    private final VideoView view;

    public VideoViewTask(VideoView view) {
        this.view = view;
    }

    @Override
    public final VideoView call() {
        VideoView view = this.view;
        Exo2Player.waitForSurface(view);
        return view;
    }

}
