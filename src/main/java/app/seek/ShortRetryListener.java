/*
 * Handles thumbnail prefetch results for a MobiVisualSeek, but acts on the seek's phase only once
 * the request handler has no outstanding URLs. Loaded times go into pendingTimes and are merged,
 * and progress is incremented on every result. When indexByUrl is empty, the phase decides between
 * releasing the loader after five seconds, releasing it at once, or marking the seek started.
 * Failures go straight to progressListener.
 */
package app.seek;

import rx.Completable;
import rx.functions.Action0;

import com.symerex.visualseek.MobiVisualSeek;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.schedulers.Schedulers;

public class ShortRetryListener implements ListenerRequestHandler.ThumbnailListener {
    public final MobiVisualSeek seek;

    public ShortRetryListener(MobiVisualSeek seek) {
        this.seek = seek;
    }

    @Override
    public void onLoaded(List<Integer> loadedIndexes) {
        if (!loadedIndexes.isEmpty()) {
            synchronized (this.seek.pendingTimes) {
                this.seek.pendingTimes.addAll(loadedIndexes);
            }
            this.seek.mergePending(null);
        }
        MobiVisualSeek mobiVisualSeek = this.seek;
        mobiVisualSeek.progress += loadedIndexes.size();
        // Only continue once every pending thumbnail request has finished
        if (this.seek.requestHandler.indexByUrl.size() == 0) {
            // Gets only the size of the batch that emptied the map, on top of the direct progress
            // increment above.
            MobiVisualSeek.advanceProgress(this.seek, loadedIndexes.size());
            MobiVisualSeek mobiVisualSeek2 = this.seek;
            if (mobiVisualSeek2.phase > 0) {
                // onErrorComplete lets the release run even if the timer signals an error.
                Completable.timer(5L, TimeUnit.SECONDS, Schedulers.computation()).onErrorComplete().doOnCompleted(new Action0() {
                    @Override
                    public final void call() {
                        ShortRetryListener.this.seek.seekLoader.release();
                    }
                }).subscribe();
            } else if (mobiVisualSeek2.phase == 0) {
                this.seek.started = true;
            } else {
                this.seek.seekLoader.release();
            }
        }
    }

    @Override
    public void onFailed(String message, int index) {
        this.seek.progressListener.onError(message);
    }
}
