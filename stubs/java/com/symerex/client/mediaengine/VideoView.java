// Stand-in for the maker's proprietary media engine, which no registry serves: the view a player
// draws into. It holds a SurfaceView for the app's ExoPlayer and an ExoPlayer SubtitleView for
// captions, waits for the surface, and sizes itself to the video's aspect ratio. It renders nothing.
package com.symerex.client.mediaengine;

import android.content.Context;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.ui.SubtitleView;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class VideoView extends FrameLayout implements SurfaceHolder.Callback {
    private static final String TAG = "VideoView";
    /** Longest wait for the surface in awaitSurface. */
    private static final long SURFACE_WAIT_MS = 5000;

    public int videoWidth;
    public int videoHeight;
    /** Width / height of the video; 0 until the player reports a size. */
    public float aspectRatio;

    private final SurfaceView surfaceView;
    private final SubtitleView subtitleView;
    private final CountDownLatch surfaceReady = new CountDownLatch(1);
    private ViewMode viewMode = ViewMode.FIT;
    private Object player;

    public VideoView(Context context) {
        super(context);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        subtitleView = new SubtitleView(context);
        addView(surfaceView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(subtitleView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public SurfaceView getSurfaceView() {
        return surfaceView;
    }

    public SubtitleView getSubtitleView() {
        return subtitleView;
    }

    public void setViewMode(ViewMode mode) {
        viewMode = mode;
        requestLayout();
    }

    public ViewMode getViewMode() {
        return viewMode;
    }

    /** Remembers the player that now draws into this view. */
    public void attachPlayer(Object player) {
        this.player = player;
    }

    /** Forgets the player, if it is the one attached. */
    public void detachPlayer(Object player) {
        if (this.player == player) {
            this.player = null;
        }
    }

    public Object getPlayer() {
        return player;
    }

    /** Blocks (off the main thread) until the surface exists, or the wait times out. */
    public void awaitSurface() {
        try {
            surfaceReady.await(SURFACE_WAIT_MS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady.countDown();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (aspectRatio > 0 && width > 0 && height > 0 && viewMode == ViewMode.FIT) {
            // Letterbox: shrink one side so the picture keeps its ratio inside the space given.
            if ((float) width / height > aspectRatio) {
                width = (int) (height * aspectRatio);
            } else {
                height = (int) (width / aspectRatio);
            }
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        } else if (width > 0 && height > 0) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
