/*
 * Static helpers for offer screens. groupOffersByState splits offers into available and owned
 * lists. bindSubscribeButton turns an offer's purchase state into a button's label and visibility
 * and gives it a PurchaseClickListener. When that listener takes its action-sheet path,
 * OfferActionsSubscriber shows the sheet's titles in a dialog and routes the tapped title to
 * onOfferActionSelected. That method maps the title back to an action id and then shows an alert,
 * opens a deep link or calls back into the OfferActionSheet.
 */
package app.offer.details.v1;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import com.symerex.client.vending.constants.VendingConstants;
import com.quadro.tv.platform.R;

import app.alert.AlertBuilder;
import app.alert.SimpleAlert;
import app.base.AppStrings;
import app.content.AppUtils;
import app.content.dictionary.Dictionary;
import app.deeplink2.ActivityLauncher;
import app.deeplink2.DeepLinkUrls;
import app.offers.PurchaseManager;
import app.util.TextBuilders;
import app.vending.Offer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OfferActions {

    /**
     * Returns a map with exactly two keys. Key 0 holds offers that are neither purchased nor in an
     * active trial, in input order. Key 1 holds the rest, sorted by created time. For example [A
     * purchased, B available, C trial] gives 0 mapped to [B] and 1 mapped to A and C in
     * created-time order. An empty list gives two empty lists.
     */
    public static Map<Integer, List<Offer>> groupOffersByState(List<Offer> offers) {
        Map<Integer, List<Offer>> offersMap = new HashMap<>();

        List<Offer> availableOffers = new ArrayList<>();
        List<Offer> purchasedOffers = new ArrayList<>();

        for (Offer offer : offers) {
            // An active trial counts as owned, so trial offers land under key 1 together with
            // purchased ones.
            if (offer.isPurchased() || offer.isTrialActive()) {
                purchasedOffers.add(offer);
            } else {
                availableOffers.add(offer);
            }
        }

        Collections.sort(purchasedOffers, AppUtils.createdTimeComparator());
        offersMap.put(0, availableOffers);
        offersMap.put(1, purchasedOffers);

        return offersMap;
    }

    /**
     * A null context yields an empty string; otherwise the text comes from the shared dictionary.
     */
    public static String getNoOffersMessage(int bundle, Context context) {
        return context == null ? "" : Dictionary.getInstance().getString(R.string.no_offers_message);
    }

    /**
     * Maps the offer's purchase state to one of three button setups, each with its own
     * PurchaseClickListener flags. Any other state hides and disables the view and gives it no
     * listener.
     */
    public static void bindSubscribeButton(Activity activity, Offer offer, TextView view) {
        String text;
        PurchaseClickListener clickListener;
        boolean enabled;

        // cases are ordinals of VendingConstants.PURCHASE_STATE
        switch (offer.getPurchaseState().ordinal()) {
            // Because the cases are ordinals, reordering the enum's constants changes which setup
            // each state gets. This case starts a trial: the listener runs the location-checked
            // purchase flow with isTrial set.
            case 1:
                text = Dictionary.getInstance().getString(R.string.library_action_start_trial);
                clickListener = new PurchaseClickListener(activity, true, offer, true);
                enabled = true;
                break;
            // These states show a manage button whose listener skips the location check and opens
            // the offer action sheet instead.
            case 2:
            case 5:
            case 7:
                text = Dictionary.getInstance().getString(R.string.manage_title);
                clickListener = new PurchaseClickListener(activity, false, offer, false);
                enabled = true;
                break;
            // Subscribe runs the location-checked purchase flow, not as a trial.
            case 4:
                text = Dictionary.getInstance().getString(R.string.subscribe);
                clickListener = new PurchaseClickListener(activity, true, offer, false);
                enabled = true;
                break;
            default:
                text = "";
                clickListener = null;
                enabled = false;
                break;
        }

        view.setVisibility(enabled ? View.VISIBLE : View.GONE);
        view.setEnabled(enabled);
        view.setText(text);
        // Setting a null listener here replaces any listener left from an earlier bind when the
        // view is reused.
        view.setOnClickListener(clickListener);
    }

    /**
     * Returns the same log tag that PurchaseClickListener and OfferActionsSubscriber write with.
     */
    public static String getLogTag() {
        return "c0";
    }

    public static int getPurchaseStateCode() {
        return 2;
    }

    /**
     * Identifies the tapped entry by comparing its title with each localized option string, so
     * items must hold exactly those resource strings and which must index into items. Pricing,
     * terms and unsubscribe are handled here. Open app, download app and register go back to the
     * action sheet. Cancel, and any title that matches no option, lead to nothing further.
     */
    public static void onOfferActionSelected(Context appContext, CharSequence[] items, OfferItem offer, Activity activity, OfferActionSheet offers, DialogInterface dialog, int which) {
        Resources resources = appContext.getResources();
        // The cast assumes the dialog's items are Strings; any other CharSequence type throws
        // ClassCastException.
        String title = (String) items[which];

        int selectedAction = -1;

        if (resources.getString(R.string.pricing_title).equals(title)) {
            selectedAction = R.id.actionsheet_pricing;
        } else if (resources.getString(R.string.actionsheet_option_terms).equals(title)) {
            selectedAction = R.id.actionsheet_terms;
        } else if (resources.getString(R.string.actionsheet_option_unsubscribe).equals(title)) {
            selectedAction = R.id.actionsheet_unsubscribe;
        } else if (resources.getString(R.string.actionsheet_option_cancel).equals(title)) {
            selectedAction = R.id.actionsheet_cancel;
        } else if (resources.getString(R.string.actionsheet_open_app).equals(title)) {
            selectedAction = R.id.actionsheet_open_app;
        } else if (resources.getString(R.string.actionsheet_download_app).equals(title)) {
            selectedAction = R.id.actionsheet_download_app;
        } else if (resources.getString(R.string.actionsheet_register).equals(title)) {
            selectedAction = R.id.actionsheet_register_account;
        }

        if (selectedAction == R.id.actionsheet_pricing) {
            // Shows the offer name and its price text in a non-cancelable alert with a single OK
            // button.
            SimpleAlert.SimpleAlertBuilder alert = new SimpleAlert.SimpleAlertBuilder();
            alert.title = offer.offerDetails.offerData.name;
            alert.message = PurchaseManager.getInstance()
                    .getPriceText(offer.offerDetails);
            alert.setCancelable(false);
            alert.positiveButtonTextId = R.string.ok;
            alert.build().show(activity);
        } else if (selectedAction == R.id.actionsheet_terms) {
            // The link is concatenated as app context, terms path, base URL, then the query
            // isDeepLink=false, in that order.
            StringBuilder builder = new StringBuilder().append(DeepLinkUrls.baseUrl());
            ActivityLauncher.startUriForResult(activity,
                    TextBuilders.concat(DeepLinkUrls.appContext, AppStrings.path_terms, builder, "?", "isDeepLink=false"),
                    null, -1, null);
        } else if (selectedAction == R.id.actionsheet_unsubscribe) {
            // Prepaid offers only get an explanatory alert; every other state opens the
            // unsubscribe link.
            if (offer.getPurchaseState() == VendingConstants.PURCHASE_STATE.PREPAID) {
                AlertBuilder alert = new SimpleAlert.SimpleAlertBuilder();
                alert.titleId = R.string.dialog_subscribed_title;
                alert.messageId = R.string.dialog_cant_unsubscribe_text;
                alert.build().show(activity);
            } else {
                // The offer id and name are passed as extras alongside the unsubscribe link.
                Intent intent = new Intent();
                intent.putExtra("offerId", offer.getOfferId())
                        .putExtra("offerName", offer.offerDetails.offerData.name);
                StringBuilder builder = new StringBuilder().append(DeepLinkUrls.baseUrl());
                ActivityLauncher.startUriForResult(activity,
                        TextBuilders.concat(DeepLinkUrls.appContext, AppStrings.path_unsubscribe, builder, "?", "isDeepLink=false"),
                        null, 39324, intent);
            }
        } else if (selectedAction == R.id.actionsheet_open_app || selectedAction == R.id.actionsheet_download_app || selectedAction == R.id.actionsheet_register_account) {
            // The raw title is passed as the action, so the sheet receives the same localized text
            // the user tapped.
            offers.onActionSelected(activity, offer, (String) items[which]);

        }
    }
}
