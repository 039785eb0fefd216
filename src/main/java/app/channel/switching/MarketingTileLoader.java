/*
 * Runs on each tick of the owner's rotation with a Long index, loads the matching content image
 * into the view at the owner's splash size, and attaches a listener for the fades.
 */
package app.channel.switching;

import rx.functions.Action1;

import com.facebook.drawee.view.SimpleDraweeView;
import com.symerex.client.connect.core.datasources.ContentData;

import app.content.ImageLoader;

import java.util.List;

/**
 * Loads the next marketing tile image on each tick.
 */
public class MarketingTileLoader implements Action1 {

    public final List contents;
    public final SimpleDraweeView imageView;
    public final MarketingTiles owner;

    public MarketingTileLoader(MarketingTiles owner, List contents, SimpleDraweeView imageView) {

        this.owner = owner;
        this.contents = contents;
        this.imageView = imageView;
    }

    @Override
    public void call(Object obj) {
        Long index = (Long) obj;
        // The index wraps with modulo: with three contents, tick 4 loads item 1. The list must not
        // be empty, because the modulo would throw ArithmeticException.
        ContentData content = (ContentData) contents.get(index.intValue()%contents.size());


        final ImageLoader loader = new ImageLoader(imageView);
        loader.setContent(content);
        loader.width = owner.splashWidth;
        loader.height = owner.splashHeight;
        loader.controllerListener = new MarketingImageListener(this);
        loader.load();
        // A single tile needs no rotation.
        if(contents.size() == 1) {

            // With a single item, the first load ends the rotation, since later ticks would reload
            // the same image.
            owner.rotationSubscription.unsubscribe();
        }
    }

}
