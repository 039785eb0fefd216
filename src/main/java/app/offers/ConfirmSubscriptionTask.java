/*
 * Runs as a state-machine action that either blocks the purchase or shows the subscription
 * confirmation dialog for the offer details stored in the machine. The client config's
 * "ghost_packs" JSON maps the offer id to a ghost pack id, and that pack is looked up in
 * VendingManager. If the pack is purchased or has an active trial, the action stores an error code
 * and exception and transitions to "payment~error". Otherwise it builds the dialog through the
 * presenter's view manager and posts a trial-text update to the main looper.
 */
package app.offers;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.symerex.client.vending.VendingManager;
import com.symerex.client.vending.error.VendingException;

import app.analytics.RemoteLogHub;
import app.base.AppServices;
import app.base.AppStrings;
import app.base.LayoutIds;
import app.base.ResIds;
import app.content.dictionary.Dictionary;
import app.vending.Offer;
import app.offer.model.OfferDetails;
import app.statemachine.Action;
import app.track.model.StringUtils;
import d.a.a.a.b.analytics.Analytics;

/**
 * Confirming the offer purchase selected from the dialog
 */
public class ConfirmSubscriptionTask extends Action {
    public final PurchaseStateMachine presenter;

    public ConfirmSubscriptionTask(PurchaseStateMachine presenter) {
        this.presenter = presenter;
    }

    @Override
    public void run() {
        // Both values come from machine data set by earlier steps. isTrial falls back to false
        // when absent, and a null offerDetails makes the whole action do nothing.
        final OfferDetails offerDetails = machine.getData("offerDetails", OfferDetails.class);
        final boolean isTrial = machine.getDataOrDefault("isTrial", Boolean.class, false);
        if (offerDetails != null) {
            String offerId = offerDetails.offerData.offer_id;
            String ghostPacksJson = AppServices.getClientConfig().getString("ghost_packs");
            String ghostPackId;
            // Every failure path below leaves ghostPackId null: an empty config, malformed JSON, a
            // null parse result or a missing packs map. The ownership check is then skipped and
            // the dialog is shown.
            if (!StringUtils.isEmpty(ghostPacksJson)) {
                try {
                    PurchaseManager.GhostPackConfig ghostPacks = new GsonBuilder().create().fromJson(ghostPacksJson, PurchaseManager.GhostPackConfig.class);
                    if (ghostPacks != null && ghostPacks.packs != null) {
                        ghostPackId = ghostPacks.packs.get(offerId);
                    } else {
                        ghostPackId = null;
                    }
                } catch (JsonSyntaxException e) {
                    ghostPackId = null;
                }
            } else {
                ghostPackId = null;
            }
            Offer ghostPack;
            if (ghostPackId != null) {
                ghostPack = VendingManager.getInstance().getOffer(ghostPackId);
            } else {
                ghostPack = null;
            }
            // An owned ghost pack blocks the purchase
            if (ghostPack != null && (ghostPack.isPurchased() || ghostPack.isTrialActive())) {
                // The error data is set before the transition, and the return stops the
                // confirmation dialog from being shown.
                machine.setData("errorStateCode", 3);
                machine.setData("errorVendingException", new VendingException(VendingManager.ErrorType.GENERIC_ERROR, ghostPackId));
                machine.transition("payment~error");
                return;
            }

            final BasePurchaseViewManager viewManager = presenter.getViewManager();
            RemoteLogHub.getInstance().logDebug("b1", "BasePurchaseViewManager, showSubscriptionConfirmation()");
            Activity activity = viewManager.getActivity();
            // Without an activity no dialog is shown and no transition is made.
            if (activity != null) {
                Handler handler = new Handler(Looper.getMainLooper());
                Analytics.trackScreen("Purchase Confirmation", offerDetails);
                PurchaseDialogListener confirmListener = new PurchaseDialogListener(viewManager, isTrial, offerDetails);
                String title = Dictionary.getInstance().getString(AppStrings.dialog_confirmation_title);
                String confirmText = Dictionary.getInstance()
                        .getString(isTrial ? AppStrings.dialog_confirmation_trial_start_btn
                                : AppStrings.dialog_confirmation_subscribe_btn);
                // The dialog uses the confirmation layout, and its text view is looked up right
                // away. The runnable posted to the main looper fills that view on a later pass.
                TextView textView = (TextView) viewManager.showDialog(activity, confirmListener, title, LayoutIds.dialog_offer_confirmation, confirmText, null,
                        Dictionary.getInstance().getString(AppStrings.cancel), new CancelOnBackKeyListener(viewManager), null)
                        .findViewById(ResIds.dialog_offer_confirmation_text);
                handler.post(new TrialTextUpdateRunnable(viewManager, isTrial, textView, offerDetails));
            }
        }
    }
}
