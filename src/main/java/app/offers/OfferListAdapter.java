/*
 * Backs the offers list in the purchase dialog with one row per Offer, showing its thumbnail, an
 * optional overlay tag, and subscribe and detail buttons. Rows are recycled through a ViewHolder
 * kept in the view's tag. Taps do not act directly: they put data into the PurchaseManager's state
 * machine and fire a transition. The subscribe button passes the chosen offerDetails and trial
 * flag on to payment, and the detail button or the row passes the offer id on to
 * waitingToPurchase.
 */
package app.offers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.symerex.client.connect.core.login.LoginStatus;
import com.symerex.client.connect.core.ui.alert.ErrorType;
import com.symerex.client.vending.VendingManager;
import com.symerex.client.vending.constants.VendingConstants;

import app.alert.ErrorAlert;
import app.alert.SimpleAlert;
import app.base.AppStrings;
import app.base.LayoutIds;
import app.base.ResIds;
import app.content.ImageLoader;
import app.content.dictionary.Dictionary;
import app.offer.model.OfferDetails;
import app.vending.Offer;

import java.util.List;

/**
 * Adapter for the offers list
 */
public class OfferListAdapter extends BaseAdapter {
    public Context context;
    public PurchaseManager purchaseContext;

    /**
     * May be null; getCount then reports no rows and getView binds nothing.
     */
    public List<Offer> offers;

    public OfferListAdapter(Context context, List<Offer> offers) {
        this.context = context;
        this.offers = offers;

        VendingManager.getInstance();
        // The PurchaseManager singleton is shared by all rows; its machine, loginController and
        // price text are used while binding and on clicks.
        purchaseContext = PurchaseManager.getInstance();
    }

    @Override
    public int getCount() {
        if (offers == null)
            return 0;
        else
            return offers.size();
    }

    @Override
    public Object getItem(int i) {
        return offers.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids follow list order rather than the offer.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        ViewHolder holder = null;
        View resultView = view;

        // if no views to recycle, create it
        if (view == null) {

            // Only new rows look up their child views; recycled rows reuse the holder stored in
            // their tag.
            holder = new ViewHolder();

            LayoutInflater inflater =
                    LayoutInflater.from(context);
            // Inflated without a parent, so the layout params of the cell's root are not applied
            // by the inflater.
            resultView = inflater.inflate(
                    LayoutIds.dialog_offer_list_cell, null);

            holder.subscribeButton = (Button) resultView.findViewById(ResIds.dialog_offer_list_cell_btnSubscribe);
            holder.detailButton = (Button) resultView.findViewById(ResIds.dialog_offer_list_cell_btnDetail);
            holder.packageImage = (ImageView) resultView.findViewById(ResIds.dialog_offer_list_cell_package_image);
            holder.overlayTag = (TextView) resultView.findViewById(ResIds.overlay_tag);

            // disable drawing cache
            holder.packageImage.setDrawingCacheEnabled(false);
            // cache view objects
            resultView.setTag(holder);

        } else {
            //use existing view
            holder = (ViewHolder) view.getTag();
        }

        // add data to view
        if (offers != null) {

            final Offer offer = offers.get(position);
            final OfferDetails offerDetails = offer.offerDetails;

            // Binding runs only when offerDetails is set; otherwise the row is returned as
            // inflated or as it was last bound.
            if (offerDetails != null) {

                holder.overlayTag.setVisibility(offerDetails.hasOverlayTag() ? View.VISIBLE : View.GONE);

                // Trial rows differ in two places: the subscribe button's text and the isTrial
                // flag handed to the state machine.
                final boolean isTrial = offer.getPurchaseState() == VendingConstants.PURCHASE_STATE.TRIAL_AVAILABLE;

                // Width and height come from the image view's layout params, the sizes declared in
                // the cell layout, not measured ones.
                ViewGroup.LayoutParams layoutParams = holder.packageImage.getLayoutParams();
                // A new ImageLoader is made on every bind, so each getView starts another load
                // into the recycled image view.
                ImageLoader imageLoader = new ImageLoader(holder.packageImage);
                imageLoader.setImageIdAndFormat(offer.offerDetails.offerData.thumbnail_id, offer.offerDetails.getImageFormats());
                imageLoader.width = layoutParams.width;
                imageLoader.height = layoutParams.height;
                imageLoader.load();
                // Trial rows show the start-trial string, and other rows show the formatted price
                // only when logged in; for example, a non-trial offer seen while logged out gets
                // an empty label.
                holder.subscribeButton.setText(isTrial ? Dictionary.getInstance().getString(AppStrings.library_action_start_trial) :
                        purchaseContext.loginController.getLoginStatus() == LoginStatus.LoggedIn ? Dictionary.getInstance().format(
                                AppStrings.dialog_offer_subscribe_for_text,
                                purchaseContext.getPriceText(offerDetails))
                                : "");

                // Listeners are set again on every bind, so a recycled row always acts on the
                // offer it now shows, not the one it showed before.
                holder.subscribeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (offerDetails != null) {
                            // offerDetails and isTrial are stored before the transition, so the
                            // payment state can read them.
                            purchaseContext.machine.setData("offerDetails", offerDetails);
                            purchaseContext.machine.setData("isTrial", isTrial);
                            purchaseContext.machine.transition("readyToPurchase~payment");
                        } else {
                            SimpleAlert.SimpleAlertBuilder alert = new SimpleAlert.SimpleAlertBuilder();
                            alert.titleId = AppStrings.dialog_content_error_title;
                            alert.messageId = AppStrings.dialog_content_error_text;
                            alert.show(purchaseContext.getActivity());
                        }
                    }
                });

                // The detail button and a tap anywhere else on the row share this listener, which
                // stores the offer id and the fixed returnCode 39324 before its transition.
                View.OnClickListener openDetails = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        purchaseContext.machine.setData("offerId", offerDetails.offerData.offer_id);
                        purchaseContext.machine.setData("returnCode", 39324);
                        purchaseContext.machine.transition("readyToPurchase~waitingToPurchase");
                    }
                };

                holder.detailButton.setOnClickListener(openDetails);
                resultView.setOnClickListener(openDetails);
            }
        }

        return resultView;
    }

    /*
     * Using the ViewHolder pattern to reduce findViewById calls.
     */
    public class ViewHolder {
        /**
         * Looked up once when the row is inflated and reused on every later bind of that row.
         */
        public TextView overlayTag;
        public Button subscribeButton;
        public Button detailButton;
        public ImageView packageImage;
    }
}
