/*
 * Rx actions on a RecordingLoader.ProgressiveLoader. Kind 0 builds an Observable from
 * RecordingPagesOnSubscribe and subscribes the loader's own subscriber to it. Kind 1 sets that
 * subscriber's unsubscribed flag. Any other kind, or a null holder for kind 0, throws a
 * NullPointerException.
 */
package unnamed;

import app.recordings.manage.RecordingLoader;
import app.recordings.manage.RecordingPagesOnSubscribe;

import rx.schedulers.Schedulers;

public final class ObservableSubscribeAction implements rx.functions.Action0 {
    public final int kind;
    public final Object holder;

    public ObservableSubscribeAction(int i, Object obj) {
        this.kind = i;
        this.holder = obj;
    }

    @Override
    public final void call() {
        int i = this.kind;
        if (i != 0) {
            if (i == 1) {
                ((RecordingLoader.ProgressiveLoader) this.holder).subscriber.unsubscribed = true;
                return;
            }
            throw null;
        } else if (((RecordingLoader.ProgressiveLoader) this.holder) != null) {
            rx.Observable observable = rx.Observable.create(new RecordingPagesOnSubscribe((RecordingLoader.ProgressiveLoader) this.holder));
            kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(observable, "Observable.create(object…         }\n            })");
            // subscribeOn moves the page subscription work onto Schedulers.io, so call returns
            // without waiting for the pages to load.
            observable.subscribeOn(Schedulers.io()).subscribe(((RecordingLoader.ProgressiveLoader) this.holder).subscriber);
        } else {
            throw null;
        }
    }
}
