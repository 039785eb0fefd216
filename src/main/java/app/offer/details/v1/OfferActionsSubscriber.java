/*
 * Waits for an action sheet's state load to complete, then shows the sheet's action titles in a
 * list dialog and sends each tap to OfferActions.onOfferActionSelected. On failure it logs the
 * error message and shows an error alert that needs no activity.
 */
package app.offer.details.v1;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import rx.Subscription;
import rx.CompletableSubscriber;

import com.symerex.client.connect.core.log.event.EventConstants;

import app.alert.AlertBuilder;
import app.alert.ErrorAlert;
import app.analytics.RemoteLogHub;

public final class OfferActionsSubscriber implements CompletableSubscriber {

    public final Activity activity;
    public final OfferActionSheet offers;

    public OfferActionsSubscriber(Activity activity, OfferActionSheet offerActionSheet) {
        this.activity = activity;
        this.offers = offerActionSheet;
    }

    @Override
    public void onSubscribe(Subscription d) {
    }

    @Override
    public void onCompleted() {
        final Activity activity = this.activity;
        final OfferActionSheet offers = this.offers;
        final Context appContext = this.activity.getApplicationContext();
        // One array of titles both fills the dialog and is used to look up the tapped title, so
        // the tap index always lines up with the text shown.
        final CharSequence[] items = offers.actions.toArray(new CharSequence[0]);
        final OfferItem offer = offers.offer;
        (new AlertDialog.Builder(activity))
                .setItems(items, (DialogInterface.OnClickListener) (new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog, int which) {
                        OfferActions.onOfferActionSelected(appContext, items, offer, activity, offers, dialog, which);
                    }
                })).create().show();
    }

    @Override
    public void onError(Throwable t) {
        RemoteLogHub.getInstance().log("c0", EventConstants.LogLevel.ERROR, t.getMessage());
        AlertBuilder alert = new ErrorAlert.ErrorAlertBuilder(t);
        alert.message = t.getMessage();
        alert.showWithoutActivity();
    }
}
