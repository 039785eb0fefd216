/*
 * Forwards a click on an action-sheet entry to the offer action sheet, handing over the stored
 * activity and offer together with the action the sheet holds when the click happens.
 */
package app.offer.details.v1;

import android.app.Activity;
import android.view.View;

public final class ActionSheetClickListener implements View.OnClickListener {

    private final OfferActionSheet offerActions;
    private final Activity activity;
    private final OfferItem actionSheetItem;

    public ActionSheetClickListener(OfferActionSheet offerActions,
                                    Activity activity,
                                    OfferItem actionSheetItem) {
        this.offerActions = offerActions;
        this.activity = activity;
        this.actionSheetItem = actionSheetItem;
    }

    @Override
    public final void onClick(View view) {
        // selectedAction is read from the sheet at click time, so a value set after this listener
        // was built is the one used.
        offerActions.onActionSelected(activity, actionSheetItem, offerActions.selectedAction);
    }
}
