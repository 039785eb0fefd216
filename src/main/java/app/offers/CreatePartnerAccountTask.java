/*
 * Links a partner account to the active profile as one step of the purchase state machine, then
 * reports the outcome. run reads the original activity and offer details from the machine's data
 * and the partner account id from the view's store. With an id, it calls addPartnerAccount off the
 * main thread and handles the result on it: success sends a create-account analytics event and a
 * local SUBSCRIPTION_CHANGED broadcast, failure sends an error analytics event and logs the error.
 * Without an id no call is made and only the error event is sent, labelled with the stored
 * errorMessage.
 */
package app.offers;

import android.app.Activity;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.R;
import app.analytics.RemoteLogHub;
import d.a.a.a.b.analytics.Analytics;
import app.client.core.mobile.base.analytics.dimensions.ErrorInfo2;
import app.offer.model.OfferDetails;
import app.statemachine.Action;
import app.track.model.StringUtils;
import app.util.TextBuilders;

import com.google.android.gms.analytics.HitBuilders;
import com.symerex.client.auth.AuthController;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.login.ProfileManager;
import com.symerex.client.rest.data.PartnerAccount;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Task to add a partner account. The call to the server will be skipped if there is no partner account id.
 * On success a subscription-changed broadcast is sent. In addition, metrics are reported for
 * success or failure.
 */
public class CreatePartnerAccountTask extends Action {

    public final PurchaseStateMachine host;
    public final AuthController authController;

    public CreatePartnerAccountTask(PurchaseStateMachine host, AuthController authController) {
        this.host = host;
        this.authController = authController;
    }

    @Override
    public void run() {
        // Must be present: error strings are read from it with no null check, and it is the
        // context for the service lookup and the broadcast.
        Activity activity = machine.getData("originalOfferActivity", Activity.class);

        OfferDetails offerDetails = machine.getData("offerDetails", OfferDetails.class);
        // Missing offer details give an empty partner name, which is still sent with the call and
        // used in the labels.
        String partnerName = offerDetails != null ? offerDetails.offerData.getExtendedProperty("partner_name") : "";

        // Defaults to an empty string, which routes run to the no-call error branch below.
        String partnerAccountId = host.view.store.getValue("partnerAccountId", String.class, "");

        RemoteLogHub.getInstance().logDebug(PurchaseStateMachine.TAG, "Creating partner account. partner_name=" + partnerName + " partner_account_id=" + partnerAccountId);

        if (StringUtils.isNotEmpty(partnerAccountId)) {

            PartnerAccount partnerAccount = new PartnerAccount();
            partnerAccount.partner_name = partnerName;
            partnerAccount.partner_account_id = partnerAccountId;
            // The request runs on the io scheduler and both callbacks run on the main thread. The
            // returned subscription is not kept, so nothing here cancels it if the activity goes
            // away.
            AppManager.coreManager.getRestConnector().getCoreServices(activity)
                    .addPartnerAccount(
                            authController.getBearerToken(),
                            ProfileManager.getInstance().getActiveProfileId(),
                            partnerName,
                            partnerAccount)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            () -> {
                                final String partnerNameForAnalytics = partnerName;

                                /* Report create account analytics */
                                sendCreateAccountAnalytics(partnerNameForAnalytics);

                                /* Send broadcast to tell the rest of the app that subscription list has changed */
                                Intent intent = new Intent("com.symerex.vending.SUBSCRIPTION_CHANGED");
                                // LocalBroadcastManager delivers inside this app's process only,
                                // to receivers registered with it for this action.
                                LocalBroadcastManager.getInstance(activity)
                                        .sendBroadcast(intent);
                            },

                            error -> {

                                // The label is "Purchase Failure " followed by the localized
                                // link-error text with the partner name filled in; it goes both to
                                // createEventBuilder and to ErrorInfo2.
                                String error_label = TextBuilders.newBuilderOf("Purchase Failure ")
                                        .append(activity.getString(R.string.external_partner_account_link_error, partnerName))
                                        .toString();
                                String errorMessage = error.getMessage();

                                /* Report create account error analytics */
                                if (!Analytics.analyticsEnabled) {
                                    RemoteLogHub.getInstance().log("a", EventConstants.LogLevel.WARN, "Analytics not enabled");
                                } else {
                                    HitBuilders.HitBuilder builder = Analytics.createEventBuilder("error_subscription", error_label)
                                            .setLabel(errorMessage);
                                    // Overwrites the shared Analytics.errorInfo, so later events
                                    // that apply errorInfo carry this label until it is replaced.
                                    Analytics.errorInfo = new ErrorInfo2(error_label);
                                    Analytics.errorInfo.apply(builder);
                                    Analytics.commonInfo.apply(builder);
                                    Analytics.deviceInfo.apply(builder);
                                    Analytics.tracker.send(builder.build());
                                }

                                RemoteLogHub.getInstance().log(
                                        PurchaseStateMachine.TAG,
                                        EventConstants.LogLevel.ERROR,
                                        TextBuilders.appendThrowableMessage(
                                                error,
                                                TextBuilders.newBuilderOf("Partner Account API onError : ")
                                        ));
                            }
                    );
        }
        else {
            // Uses the creation-error string rather than the link-error one, which tells a missing
            // id apart from a failed call.
            String error_label = TextBuilders.newBuilderOf("Purchase Failure ")
                    .append(activity.getString(R.string.external_partner_account_creation_error, partnerName))
                    .toString();

            String errorMessage = host.view.store.getValue("errorMessage", String.class);

            /* Report create account error analytics */
            if (!Analytics.analyticsEnabled) {
                RemoteLogHub.getInstance().log("a", EventConstants.LogLevel.WARN, "Analytics not enabled");
            } else {
                HitBuilders.HitBuilder builder = Analytics.createEventBuilder("error_subscription", error_label)
                        .setLabel(errorMessage);
                Analytics.errorInfo = new ErrorInfo2(error_label);
                Analytics.errorInfo.apply(builder);
                Analytics.commonInfo.apply(builder);
                Analytics.deviceInfo.apply(builder);
                Analytics.tracker.send(builder.build());
            }
        }
    }

    /**
     * Success-only event labelled with the partner name; unlike the error events it sets no
     * errorInfo.
     */
    private void sendCreateAccountAnalytics(final String partnerNameForAnalytics) {
        // Send analytics
        if (!Analytics.analyticsEnabled) {
            RemoteLogHub.getInstance().log("a", EventConstants.LogLevel.WARN, "Analytics not enabled");
        } else {
            HitBuilders.HitBuilder builder = Analytics.createEventBuilder("External Auth", "Create Account")
                    .setLabel(partnerNameForAnalytics);
            Analytics.commonInfo.apply(builder);
            Analytics.deviceInfo.apply(builder);
            Analytics.tracker.send(builder.build());
        }
    }
}
