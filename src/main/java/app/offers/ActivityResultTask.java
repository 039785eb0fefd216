package app.offers;

import android.app.Activity;

import app.deeplink2.ActivityLauncher;
import app.deeplink2.DeepLinkUrls;
import app.statemachine.Action;

/**
 * Task for processing an activity result: it relaunches the shop offer for the stored offer id
 * with the stored return code, then clears the return code.
 */
public class ActivityResultTask extends Action {

    public final PurchaseStateMachine host;

    public ActivityResultTask(PurchaseStateMachine host) {
        this.host = host;
    }

    @Override
    public void run() {
        // The defaults are "" for the offer id and -1 for the return code when none is stored.
        String offerId = machine.getDataOrDefault("offerId", String.class, "");
        int returnCode = machine.getDataOrDefault("returnCode", Integer.class, -1);
        Activity activity = host.view.getActivity();
        // Without an activity the launch is skipped, but the return code is still cleared below.
        if(activity!=null) {
            ActivityLauncher.startUriForResult(activity, DeepLinkUrls.shopOfferUrl(offerId), null, returnCode, null);
        }
        // Clearing the code keeps a later run from reusing it.
        machine.setData("returnCode", null);
    }
}
