package app.offers;

import android.app.Activity;

import app.analytics.RemoteLogHub;
import app.deeplink2.DeepLinkUrls;
import app.offer.model.OfferDetails;
import app.statemachine.Action;
import app.track.model.StringUtils;

/**
 * Entry task of the "accountCreation" state: opens the partner's post-transaction page in the
 * web view. The page redirects to http://redirect with the partner account id, and closing the
 * web view leads to "idle", whose exit task (CreatePartnerAccountTask) links the account.
 */
public class AccountCreationTask extends Action {

    public final PurchaseStateMachine host;

    public AccountCreationTask(PurchaseStateMachine host) {
        this.host = host;
    }

    @Override
    public void run() {
        Activity activity = machine.getData("originalOfferActivity", Activity.class);
        String postTransactionUrl = machine.getData("postTransactionUrl", String.class);
        OfferDetails offerDetails = machine.getData("offerDetails", OfferDetails.class);
        RemoteLogHub.getInstance().logDebug(PurchaseStateMachine.TAG, "StateMachine, ACCOUNT_CREATION: Url=" + postTransactionUrl);
        // The activity is stored by the caller before the transition into this state. Without a
        // page there is nothing to open, so the flow goes back to idle.
        if (StringUtils.isEmpty(postTransactionUrl)) {
            machine.transition("accountCreation~idle");
            return;
        }
        String title = offerDetails != null ? offerDetails.offerData.name : null;
        DeepLinkUrls.openWebView(activity, postTransactionUrl, title, "ExternalLinkWebFragment", true);
    }
}
