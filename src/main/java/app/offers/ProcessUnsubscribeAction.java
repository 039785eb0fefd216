/*
 * Sends the unsubscribe request. It collects the survey reasons the user ticked, records them as
 * offerInfo dimension 102 and metric 19, and shows a processing dialog. The store consume call is
 * handed to that dialog's RunnableDialogShownListener. The VendingCallback reports the outcome. On
 * error it stores code 2 and the exception, then takes "processingUnsubscribe~error". On success
 * it sends a result event and a survey event, then takes "processingUnsubscribe~idle". No request
 * is made when "offerDetails" is missing or no activity is available.
 */
package app.offers;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import app.analytics.RemoteLogHub;
import app.base.AppStrings;
import app.base.LayoutIds;
import app.base.ResIds;
import app.content.Preferences;
import app.content.dictionary.Dictionary;
import app.vending.ThreadedBillingListener;
import app.offer.model.OfferDetails;
import app.offer.vending.VendingCallback;
import app.statemachine.Action;
import app.track.model.StringUtils;
import d.a.a.a.b.analytics.Analytics;
import app.client.core.mobile.base.analytics.dimensions.OfferInfo2;

import com.google.android.gms.analytics.HitBuilders;
import com.symerex.client.connect.core.log.event.EventConstants.LogLevel;
import com.symerex.client.vending.VendingManager;
import com.symerex.client.vending.error.VendingException;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Class ProcessUnsubscribeAction represents the processing of the account un-subscribing process in the purchase workflow.
 *
 * @see PurchaseStateMachine
 */
public class ProcessUnsubscribeAction extends Action {

    public final PurchaseStateMachine state;

    public ProcessUnsubscribeAction(PurchaseStateMachine state) {
        this.state = state;
    }

    @Override
    public void run() {
        final OfferDetails details = machine.getData("offerDetails", OfferDetails.class);
        ReasonSelection sel = machine.getData("unsubscribeReasons", ReasonSelection.class);
        // Only reasons whose flag is true are kept. The LinkedHashMap keeps them in their
        // configured order.
        ArrayList<String> selReasons = new ArrayList<>();
        if(sel != null) {
            for(String r : sel.reasons.keySet()) {
                if(sel.reasons.get(r)) {
                    selReasons.add(r);
                }
            }
        }
        //if no reasons were selected, we want to add that fact to the survey
        if(selReasons.isEmpty()) {
            selReasons.add(Dictionary.getInstance().getString(AppStrings.dialog_confirmation_unsubscribe_no_response));
        }
        // Example: ticking two reasons gives a joined string of both and a count of 2. Ticking
        // none gives the no-response string and a count of 1.
        String answers = StringUtils.join(selReasons);
        int selectedCount = selReasons.size();
        // These are set before the request so onSuccess can read dimension 102 and metric 19 back
        // for the survey event.
        Analytics.offerInfo.setDimension(102, answers);
        Analytics.offerInfo.setMetric(19, String.valueOf(selectedCount));

        RemoteLogHub.getInstance().log(PurchaseStateMachine.TAG, LogLevel.INFO, "StateMachine, PROCESSING_UNSUBSCRIBE: Processing, Offer={}", details);

        boolean isTrial = machine.getDataOrDefault("isTrial", Boolean.class, false);
        // Reads only the final details and the machine, so it can be invoked from the billing
        // listener after run has returned.
        final VendingCallback callback = new VendingCallback() {

            @Override
            public void onError(VendingException vendingException) {
                Analytics.trackScreen("Unsubscribe Complete Failure", details);
                RemoteLogHub.getInstance().log(PurchaseStateMachine.TAG, LogLevel.INFO, "StateMachine, PROCESSING_UNSUBSCRIBE: Unsubscribe failed.");
                // Error code 2 and the exception stay in machine data for the error state reached
                // by the transition below.
                machine.setData("errorStateCode", 2);
                machine.setData("errorVendingException", vendingException);
                machine.transition("processingUnsubscribe~error");
            }

            @Override
            public void onSuccess() {
                Analytics.trackScreen("Unsubscribe Complete Success", details);
                if (!Analytics.analyticsEnabled) {
                    RemoteLogHub.getInstance().log("a", LogLevel.WARN, "Analytics not enabled");
                } else {
                    if (details != null) {
                        Analytics.initPurchaseInfo(Collections.singletonList(details));
                        ArrayList<OfferDetails> products = new ArrayList<>();
                        products.add(details);
                        Analytics.initSubscriptionInfo(products);
                    }
                    HitBuilders.HitBuilder builder = Analytics.createEventBuilder("Unsubscribe Result", Analytics.screenName)
                            .setLabel(Analytics.purchaseInfo.getDimension(44));
                    Analytics.commonInfo.apply(builder);
                    Analytics.deviceInfo.apply(builder);
                    Analytics.offerInfo.apply(builder);
                    Analytics.purchaseInfo.apply(builder);
                    // offerInfo was already applied once. Setting dimension 18 to "Yes" and
                    // applying again puts the updated value on the builder.
                    Analytics.offerInfo.setDimension(18, "Yes");
                    Analytics.offerInfo.apply(builder);
                    Analytics.tracker.send(builder.build());
                }
                if (!Analytics.analyticsEnabled) {
                    RemoteLogHub.getInstance().log("a", LogLevel.WARN, "Analytics not enabled");
                } else {
                    // Uses the joined answers stored in dimension 102 where the result event used
                    // the screen name. The label is metric 19, or "0" when that metric is unset.
                    HitBuilders.EventBuilder surveyEvent = Analytics.createEventBuilder("Unsubscribe Survey", Analytics.offerInfo.getDimension(102));
                    OfferInfo2 dimensions = Analytics.offerInfo;
                    HitBuilders.HitBuilder surveyBuilder = surveyEvent.setLabel(dimensions.getMetric(19) != null ? String.valueOf(dimensions.getMetric(19)) : "0");
                    Analytics.commonInfo.apply(surveyBuilder);
                    Analytics.deviceInfo.apply(surveyBuilder);
                    Analytics.offerInfo.apply(surveyBuilder);
                    Analytics.tracker.send(surveyBuilder.build());
                }
                RemoteLogHub.getInstance().log(PurchaseStateMachine.TAG, LogLevel.INFO, "StateMachine, PROCESSING_UNSUBSCRIBE: Unsubscribe complete.");
                machine.transition("processingUnsubscribe~idle");
            }
        };
        // Without offer details, nothing is sent and no dialog appears, so the machine stays in
        // its current state.
        if(details != null) {
            BasePurchaseViewManager viewManager = state.getViewManager();
            Runnable unsubscribeTask = new Runnable() {
                @Override
                public void run() {
                    VendingManager manager = VendingManager.getInstance();
                    String offerId = details.offerData.offer_id;
                    // The stored purchase user agent, or an empty string when none was saved.
                    String userAgent = Preferences.getInstance().preferences.getString("purchase_user_agent", "");
                    // The callback is wrapped in a ThreadedBillingListener together with the
                    // manager before being passed to consume.
                    ThreadedBillingListener listener = new ThreadedBillingListener(manager, callback);
                    manager.store.consume(offerId, userAgent, listener);
                }
            };
            RemoteLogHub.getInstance().log("b1", LogLevel.DEBUG, "BasePurchaseViewManager, showUnsubscribeProcessingDialog()");
            Activity activity = viewManager.getActivity();
            // The task exists only inside the dialog listener, so with no activity the consume
            // call is never made.
            if (activity != null) {
                Handler handler = new Handler(Looper.getMainLooper());
                String title;
                String text;
                // The trial flag picks the "stop trial" screen name and wording. Otherwise the
                // unsubscribe wording is used.
                if (isTrial) {
                    Analytics.trackScreen("Stop trial Processing", details);
                    title = Dictionary.getInstance().getString(AppStrings.dialog_offer_processing_trial_stop_title);
                    text = Dictionary.getInstance().getString(AppStrings.dialog_offer_processing_trial_stop_text);
                } else {
                    Analytics.trackScreen("Unsubscribe Processing", details);
                    title = Dictionary.getInstance().getString(AppStrings.dialog_offer_processing_unsubscribe_title);
                    text = Dictionary.getInstance().getString(AppStrings.dialog_offer_processing_unsubscribe_text);
                }
                // The dialog has no confirm button. The back key is ignored
                // while the request runs.
                TextView textView = (TextView) viewManager.showDialog(activity, null, title, LayoutIds.dialog_offer_processing, null, null,
                        null, new NoopBackKeyListener(viewManager), new RunnableDialogShownListener(viewManager, unsubscribeTask))
                        .findViewById(ResIds.dialog_offer_processing_text);
                // The body text is set by a runnable posted to the main looper, after showDialog
                // has inflated the view.
                handler.post(new SetTextRunnable(viewManager, textView, text));
            }
        }
    }
}
