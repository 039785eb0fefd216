/*
 * Measures rendering smoothness by re-registering itself with the Choreographer each frame and
 * recording every frame timestamp. Once more than 736 ms have passed since the window began, it
 * turns the gaps between stored frames into dropped-frame counts. It derives a displayed frame
 * figure and a good, medium or bad rating from the config's refresh rate and flag percentages. It
 * writes both to the overlay's view, then starts a new window. When a frame-data callback is
 * configured, every frame after the first also reports the previous and current timestamps with
 * their dropped count.
 */
package app.ui.fps;

import android.view.Choreographer;
import android.widget.TextView;

import com.symerex.client.connect.core.util.tinydancer.Calculation;
import com.symerex.client.connect.core.util.tinydancer.FPSConfig;

import app.base.DrawableIds;
import app.content.util.ContentUtils;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Collects frame times and periodically shows the frame rate on the overlay.
 */
public class FpsMeter implements Choreographer.FrameCallback {
    public FPSConfig config;

    public FpsOverlay overlay;

    /**
     * Start of the current sampling window in nanoseconds; 0 means no frame has been seen yet.
     */
    public long firstFrameNs = 0;

    public List<Long> frameTimes;

    /**
     * When false, the next frame clears the stored times and drops the config and overlay
     * references. It then does not repost, which ends the loop.
     */
    public boolean running = true;

    public FpsMeter(FPSConfig cfg, FpsOverlay o) {
        this.config = cfg;
        this.overlay = o;
        this.frameTimes = new ArrayList<Long>();
    }

    @Override
    public void doFrame(long nowNanos) {
        // First clear state if has been stopped.
        if (!this.running) {
            // clear Refs so GC eligible after this tick
            frameTimes.clear();
            this.config = null;
            this.overlay = null;
            return;
        }

        // Set the first time
        if (this.firstFrameNs == 0) {
            this.firstFrameNs = nowNanos;
        } else {
            // Call the listener with frames data.
            if (this.config.frameDataCallback != null) {
                // The list is never empty here, since every earlier frame appended its time at the
                // end of doFrame.
                long prevFrameTime = frameTimes.get(frameTimes.size() - 1);
                int droppedFramesNum = Calculation.droppedCount(prevFrameTime, nowNanos,
                                                          this.config.deviceRefreshRateInMs);
                this.config.frameDataCallback.onFrame(prevFrameTime, nowNanos, droppedFramesNum);
            }
        }

        // Evaluate the collected frames once the sampling window has passed
        long sampleWindowNs = TimeUnit.NANOSECONDS.convert(736L, TimeUnit.MILLISECONDS);
        if (nowNanos - firstFrameNs > sampleWindowNs) {
            // Only frames stored before this one take part; the current time is appended after the
            // window closes.
            List<Long> orig = new ArrayList<Long>();
            orig.addAll(this.frameTimes);

            FpsOverlay o = this.overlay;
            FPSConfig cfg = this.config;
            ArrayList<Integer> patched = new ArrayList<Integer>();
            long last = -1, now;
            // Walks consecutive pairs and keeps each nonzero count Calculation.droppedCount
            // reports for a gap.
            for (int i = 0; i < orig.size(); i++) {
                if (last == -1) {
                    last = orig.get(i);
                } else {
                    now = orig.get(i);
                    int diff = Calculation.droppedCount(last, now,
                                    cfg.deviceRefreshRateInMs);
                    if (diff > 0) {
                        patched.add(diff);
                    }
                    last = now;
                }
            }

            long hitCount = (orig.get(orig.size() - 1) - orig.get(0));
            // Expected frames in the window: the span in whole milliseconds over the frame period,
            // e.g. 750 ms at 16.67 ms gives 45.
            long hitLimit = Math.round(TimeUnit.MILLISECONDS.convert(hitCount, TimeUnit.NANOSECONDS) /
                    cfg.deviceRefreshRateInMs);
            int sum = 0, slow = 0;
            for (Integer r : patched) {
                sum += r;
                if (r >= 2) {
                    slow += r;
                }
            }
            float fps = cfg.refreshRate / hitLimit;
            Calculation.Metric fromIndex;
            // Scales the frames that arrived by refresh rate over expected count. At 60 Hz with 45
            // expected and 5 dropped, 60/45 × 40 rounds to 53.
            long toShow = Math.round(fps * (hitLimit - sum));
            // Only gaps of two or more dropped frames count as slow; slow = 9 of 45 gives 0.2. It
            // is checked against the red threshold first, then yellow.
            float slowFact = (float) slow / (float) hitLimit;
            if (slowFact >= cfg.redFlagPercentage) {
                fromIndex = Calculation.Metric.BAD;
            } else if (slowFact >= cfg.yellowFlagPercentage) {
                fromIndex = Calculation.Metric.MEDIUM;
            } else {
                fromIndex = Calculation.Metric.GOOD;
            }
            AbstractMap.SimpleEntry<Calculation.Metric, Long> maybeServeHit = new AbstractMap.SimpleEntry<Calculation.Metric, Long>(fromIndex, toShow);

            if (maybeServeHit.getKey() == Calculation.Metric.BAD) {
                o.view.setBackgroundResource(DrawableIds.fpsmeterring_bad);
            } else if (maybeServeHit.getKey() == Calculation.Metric.MEDIUM) {
                o.view.setBackgroundResource(DrawableIds.fpsmeterring_medium);
            } else {
                o.view.setBackgroundResource(DrawableIds.fpsmeterring_good);
            }
            ((TextView) o.view).setText(maybeServeHit.getValue() + "");

            // Clear the array
            this.frameTimes.clear();
            // The new window starts at this frame, which is appended below as its first stored
            // time.
            this.firstFrameNs = nowNanos;
        }

        // Keep looping on the frame callback
        this.frameTimes.add(nowNanos);
        // Reposting each frame keeps the loop alive; only the stopped branch returns before this.
        Choreographer.getInstance().postFrameCallback(this);
    }
}
