package app.offer.details.v1;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.symerex.client.connect.core.AppManager;

import app.content.ImageLoader;
import app.content.model.ChainedProcessor;
import app.module.child.BasePresenter;
import app.offers.PurchaseManager;

/**
 * Presents the offer itself: price, description, thumbnail and the purchase button. Long
 * descriptions start collapsed with a learn-more button (see ExpandTextListener).
 */
public abstract class OfferDetailsAdapter<VH extends OfferDetailsViewHolder> extends BasePresenter<OfferItem, VH> {

    public abstract RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent);

    @Override
    public VH createViewHolder(ViewGroup parent) {
        return (VH) onCreateViewHolder(parent);
    }

    @Override
    public void bindViewHolder(OfferItem offer, VH holder, Activity activity, ChainedProcessor callback) {
        holder.priceView.setText(PurchaseManager.getInstance().getPriceText(offer.offerDetails));
        holder.descriptionView.setText(offer.offerDetails.offerData.description);

        ImageLoader imageLoader = new ImageLoader(holder.thumbView);
        imageLoader.setImageIdAndFormat(offer.offerDetails.offerData.thumbnail_id, offer.offerDetails.getThumbnailFormats());
        imageLoader.load();

        PurchaseClickListener purchaseClickListener = new PurchaseClickListener(activity, false, offer, offer.hasTrialOptFlag());
        holder.actionButton.setOnClickListener(purchaseClickListener);
        if (holder.manageButton != null) {
            holder.manageButton.setOnClickListener(purchaseClickListener);
        }

        // A holder the user expanded stays expanded; others are checked after their first layout.
        if (holder.expanded) {
            setExpanded(holder, true);
        } else {
            holder.descriptionView.getViewTreeObserver().addOnGlobalLayoutListener(new ExpandTextListener(this, holder));
        }
    }

    /**
     * Collapsed shows 4 description lines on tablets and 3 on phones, with the learn-more button.
     */
    public void setExpanded(OfferDetailsViewHolder holder, boolean expanded) {
        holder.descriptionView.setMaxLines(expanded ? Integer.MAX_VALUE : (AppManager.isTablet() ? 4 : 3));
        holder.learnMoreButton.setVisibility(expanded ? View.GONE : View.VISIBLE);
    }
}
