/*
 * Reacts to thumbnail prefetch results for a MobiVisualSeek. Loaded times are queued in
 * pendingTimes and merged, progress is advanced by the batch size, and the seek's sources are
 * cleared. The seek's phase then decides whether its loader is released after 60 seconds, released
 * at once, or the seek is marked started. Failures are forwarded to progressListener when one is
 * set.
 */
package app.seek;

import rx.Completable;
import rx.functions.Action0;

import com.symerex.visualseek.MobiVisualSeek;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.schedulers.Schedulers;

public class LongRetryListener implements ListenerRequestHandler.ThumbnailListener {
    public final MobiVisualSeek seek;

    public LongRetryListener(MobiVisualSeek seek) {
        this.seek = seek;
    }

    @Override
    public void onLoaded(List<Integer> loadedIndexes) {
        if (!loadedIndexes.isEmpty()) {
            // Adding under the pendingTimes monitor keeps this batch from interleaving with other
            // code that locks the same list.
            synchronized (this.seek.pendingTimes) {
                this.seek.pendingTimes.addAll(loadedIndexes);
            }
            this.seek.mergePending(null);
        }
        MobiVisualSeek.advanceProgress(this.seek, loadedIndexes.size());
        this.seek.sources.clear();
        MobiVisualSeek mobiVisualSeek = this.seek;
        if (mobiVisualSeek.phase > 0) {
            // onErrorComplete turns a timer error into completion, so the delayed release still
            // runs through doOnCompleted.
            Completable.timer(60L, TimeUnit.SECONDS, Schedulers.computation()).onErrorComplete().doOnCompleted(new Action0() {
                @Override
                public final void call() {
                    LongRetryListener.this.seek.seekLoader.release();
                }
            }).subscribe();
        } else if (mobiVisualSeek.phase == 0) {
            this.seek.started = true;
        } else {
            this.seek.seekLoader.release();
        }
    }

    @Override
    public void onFailed(String message, int index) {
        SeekCallback seekCallback = this.seek.progressListener;
        if (seekCallback != null) {
            seekCallback.onError(message);
        }
    }
}
