/*
 * Forwards each tile-section stream callback to static load methods of the held
 * `FeaturedFragment`. Completion, errors and every emitted `TileSection` are routed to that one
 * fragment.
 */
package app.featured2;

import rx.Subscriber;

import com.symerex.client.connect.mobile.tablet.FeaturedFragment;

import d.a.a.a.b.tiles.TileSection;

public class FeaturedSubscriber extends Subscriber<TileSection> {

    public final FeaturedFragment fragment;

    public FeaturedSubscriber(FeaturedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCompleted() {
        FeaturedFragment.finishLoad(fragment);
    }

    @Override
    public void onError(Throwable throwable) {
        FeaturedFragment.handleLoadError(fragment, throwable);
    }

    @Override
    public void onNext(TileSection section) {
        FeaturedFragment.applyItemUpdate(fragment, section);
    }
}
