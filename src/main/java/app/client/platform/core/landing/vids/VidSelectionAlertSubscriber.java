package app.client.platform.core.landing.vids;

import android.app.Activity;

import app.alert.BaseAlert;
import app.data.rx.LoggingSubscriber;

/**
 * Shows the queued alerts on the VID selection screen while it is in front.
 */
public class VidSelectionAlertSubscriber extends LoggingSubscriber<BaseAlert> {

    public final Activity activity;

    public VidSelectionAlertSubscriber(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onNext(BaseAlert alert) {
        if (alert != null) {
            alert.show(activity);
        }
    }
}
