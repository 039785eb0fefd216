/*
 * Passes each value from onScrollStateChanged into a subject and, once 150 ms pass with no new
 * value, hands the last one to onPageSettled, skipping it when it equals the previous settled
 * value. debounce runs on RxJava's computation scheduler, so onPageSettled is called off the main
 * thread.
 */
package app.browse.paging;

import androidx.recyclerview.widget.RecyclerView;

import java.util.concurrent.TimeUnit;

import rx.subjects.PublishSubject;

/**
 * To perform a work when scrolling stops.
 */

public abstract class DebouncedScrollListener extends RecyclerView.OnScrollListener {
    /**
     * Starts at -1, so the first settled value is always passed on.
     */
    public int lastSettledPosition = -1;

    public PublishSubject<Integer> positionSubject;

    public DebouncedScrollListener() {
        positionSubject = PublishSubject.create();
        positionSubject
                .debounce(150L, TimeUnit.MILLISECONDS)
                .subscribe(position -> {
                    if (position != lastSettledPosition) {
                        onPageSettled(position);
                        lastSettledPosition = position;
                    }
                });
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Intentionally empty
    }

    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        positionSubject.onNext(newState);
    }

    public abstract void onPageSettled(int position);
}
