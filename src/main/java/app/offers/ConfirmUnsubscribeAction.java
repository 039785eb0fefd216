/*
 * Turns configured survey keys into display reasons, stores them as a ReasonSelection in machine
 * data, and sends an "Unsubscribe" analytics event when analytics is enabled. It then shows the
 * unsubscribe confirmation dialog with confirm and cancel buttons. It reads "offerDetails" and
 * "isTrial" from machine data, which PurchaseManager.startUnsubscribe sets before firing
 * "idle~unsubscribe". The dialog's text and reason divider are filled later by an
 * UnsubscribeConfirmationBinder posted to the main thread.
 */
package app.offers;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.analytics.RemoteLogHub;
import app.base.AppServices;
import app.base.AppStrings;
import app.base.LayoutIds;
import app.base.ResIds;
import app.content.dictionary.Dictionary;
import app.offer.model.OfferDetails;
import app.statemachine.Action;
import app.track.model.StringUtils;
import d.a.a.a.b.analytics.Analytics;

import com.google.android.gms.analytics.HitBuilders;
import com.symerex.client.connect.core.log.event.EventConstants.LogLevel;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;

/**
 * Class ConfirmUnsubscribeAction represents the confirmation of the account un-subscribing process in the purchase workflow.
 *
 * @see PurchaseStateMachine
 */
public class ConfirmUnsubscribeAction extends Action {

    public final PurchaseStateMachine state;

    public ConfirmUnsubscribeAction(PurchaseStateMachine state) {
        this.state = state;
    }

    @Override
    public void run() {
        // unsubscribe reasons are configured as dictionary keys
        JSONArray reasonKeys = AppServices.getClientConfig().getJSONObject("survey_options").optJSONArray("pack_unsubscribe_reasons");
        // Stays null when the config array is missing or empty. A key whose dictionary string is
        // empty is skipped, so three configured keys with one unresolved give two reasons.
        ArrayList<String> reasons;
        if (reasonKeys != null && reasonKeys.length() > 0) {
            Dictionary dict = Dictionary.getInstance();
            reasons = new ArrayList<>();
            for (int i = 0; i < reasonKeys.length(); i++) {
                String reason = dict.getStringForKey(reasonKeys.optString(i));
                if (StringUtils.isNotEmpty(reason)) {
                    reasons.add(reason);
                }
            }
        } else {
            reasons = null;
        }
        // The selection is stored only when at least one key resolved to a non-empty string.
        if (StringUtils.hasItems(reasons)) {
            machine.setData("unsubscribeReasons", new ReasonSelection(reasons));
        }
        OfferDetails details = machine.getData("offerDetails", OfferDetails.class);
        boolean isTrial = machine.getDataOrDefault("isTrial", Boolean.class, false);
        if (!Analytics.analyticsEnabled) {
            RemoteLogHub.getInstance().log("a", LogLevel.WARN, "Analytics not enabled");
        } else {
            Analytics.initPurchaseInfo(Collections.singletonList(details));
            ArrayList<OfferDetails> products = new ArrayList<>();
            products.add(details);
            Analytics.initSubscriptionInfo(products);
            // The label is purchaseInfo dimension 44, read after the init calls above were given
            // this offer. All four dimension groups are then applied to the builder before it is
            // sent.
            HitBuilders.HitBuilder builder = Analytics.createEventBuilder("Unsubscribe", Analytics.screenName)
                    .setLabel(Analytics.purchaseInfo.getDimension(44));
            Analytics.commonInfo.apply(builder);
            Analytics.deviceInfo.apply(builder);
            Analytics.offerInfo.apply(builder);
            Analytics.purchaseInfo.apply(builder);
            Analytics.tracker.send(builder.build());
        }
        BasePurchaseViewManager viewManager = state.getViewManager();
        RemoteLogHub.getInstance().log("b1", "BasePurchaseViewManager, showUnsubscribeConfirmation()");
        Activity activity = viewManager.getActivity();
        // With no activity, no dialog is shown and the action ends after logging and analytics.
        if (activity != null) {
            Handler handler = new Handler(Looper.getMainLooper());
            Analytics.trackScreen("Unsubscribe Confirmation", details);
            UnsubscribeConfirmListener confirmListener = new UnsubscribeConfirmListener(viewManager);
            String title = Dictionary.getInstance().getString(AppStrings.dialog_confirmation_unsubscribe_title);
            String confirmText = Dictionary.getInstance().getString(AppStrings.dialog_confirmation_unsubscribe_btn);
            // The confirm button goes to UnsubscribeConfirmListener and the back key to
            // CloseOnBackKeyListener. The cancel button has only its label here.
            View view = viewManager.showDialog(activity, confirmListener, title, LayoutIds.dialog_offer_confirmation, confirmText, null,
                    Dictionary.getInstance().getString(AppStrings.cancel), new CloseOnBackKeyListener(viewManager), null);
            TextView textView = (TextView) view.findViewById(ResIds.dialog_offer_confirmation_text);
            View divider = view.findViewById(ResIds.divider_unsubscribe_reason);
            // Binding is posted to the main looper, so it runs on the UI thread after showDialog
            // has returned the inflated view.
            handler.post(new UnsubscribeConfirmationBinder(viewManager, isTrial, divider, activity, details, textView, view));
        }

    }
}
