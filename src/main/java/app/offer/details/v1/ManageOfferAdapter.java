/*
 * Inflates the offer metadata layout for a manage row. The holder binds its manageButton field to
 * the offer_manage_button view. OfferDetailsFragment gives rows from this presenter the wider span
 * on tablets.
 */
package app.offer.details.v1;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import app.util.TextBuilders;

import com.quadro.tv.platform.R;

public class ManageOfferAdapter extends OfferDetailsAdapter<ManageOfferAdapter.ManageOfferViewHolder> {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View currentView = TextBuilders.inflateLayout(parent, R.layout.activity_details_offer_metadata, parent, false);
        return new ManageOfferViewHolder(currentView);
    }

    public static class ManageOfferViewHolder extends OfferDetailsViewHolder {

        public ManageOfferViewHolder(View itemView) {
            super(itemView);

            // The cast assumes that offer_manage_button in this layout is a Button.
            manageButton = (Button) itemView.findViewById(R.id.offer_manage_button);

        }
    }
}
