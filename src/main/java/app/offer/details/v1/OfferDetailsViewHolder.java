/*
 * View holder for one offer details row; it looks up its price, description, thumbnail and button
 * views once at construction and starts collapsed.
 */
package app.offer.details.v1;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quadro.tv.platform.R;

/**
 * Defines the view holder for the Offer Details.
 */
public class OfferDetailsViewHolder extends RecyclerView.ViewHolder {
    public TextView priceView;
    public TextView descriptionView;
    public ImageView thumbView;
    public Button actionButton;
    /**
     * secondaryButton and manageButton are not looked up in the constructor, so they stay null
     * unless other code assigns them.
     */
    public Button secondaryButton;
    public Button learnMoreButton;
    public Button manageButton;
    public View buttonGap;

    /**
     * Row expansion flag; it starts false for every new holder.
     */
    public boolean expanded;

    /**
     * Constructor
     *
     * @param optionView View
     */
    public OfferDetailsViewHolder(View optionView) {
        super(optionView);
        priceView = optionView.findViewById(R.id.offer_details_price);
        descriptionView = optionView.findViewById(R.id.offer_details_description);
        thumbView = optionView.findViewById(R.id.offer_details_thumb);
        actionButton = optionView.findViewById(R.id.offer_details_action_button);
        learnMoreButton = optionView.findViewById(R.id.offer_details_learn_more);
        buttonGap = optionView.findViewById(R.id.offer_details_button_gap);
        expanded = false;
    }
}
