/*
 * Shows one promoted content item as a tile: its title, an image loaded at the size its layout
 * declares, and a click that opens the item's details. createViewHolder inflates the tile and
 * looks up the title and image views once. bindViewHolder fills them for each item and sets a
 * fresh click listener.
 */
package app.offer.details.v1;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.symerex.client.connect.core.datasources.ContentData;
import com.quadro.tv.platform.R;

import app.content.ImageLoader;
import app.content.model.ChainedProcessor;
import app.module.child.BasePresenter;
import app.util.TextBuilders;

public class PromotedItemAdapter extends BasePresenter<ContentData, PromotedItemAdapter.PromotedItemHolder> {

    @Override
    public void bindViewHolder(ContentData item, PromotedItemHolder holder, Activity context, ChainedProcessor callback) {

        ContentData recommendedItem = (ContentData) item;

        PromotedItemAdapter.PromotedItemHolder view = (PromotedItemHolder) holder;
        view.title.setText(recommendedItem.title);

        // These are the sizes declared in the layout params, not measured sizes. For match_parent
        // or wrap_content they are Android's negative constants.
        ViewGroup.LayoutParams layoutParams = view.image.getLayoutParams();

        ImageLoader imageLoader = new ImageLoader(view.image);
        imageLoader.setContent(recommendedItem);
        imageLoader.width = layoutParams.width;
        imageLoader.height = layoutParams.height;
        imageLoader.load();

        // A new listener is set on each bind and captures this item, so a recycled view opens the
        // item it currently shows.
        view.itemView.setOnClickListener(new ContentClickListener(context, recommendedItem));
    }

    @Override
    public PromotedItemHolder createViewHolder(ViewGroup parent) {
        View currentView = TextBuilders.inflateLayout(parent, R.layout.activity_details_offer_promoted_item, parent, false);
        return new PromotedItemAdapter.PromotedItemHolder(currentView);
    }

    public static class PromotedItemHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public ImageView image;

        public PromotedItemHolder(View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.promoted_item_title);
            image = (ImageView) itemView.findViewById(R.id.promoted_item_image);
        }
    }
}
