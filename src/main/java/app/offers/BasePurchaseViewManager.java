/*
 * Shows purchase dialogs on the activity held by a PurchaseManager and closes them again.
 * showDialog inflates the offers layout on the calling thread and fills in the title, optional
 * custom content and up to three buttons. It then posts the building and showing of the Dialog to
 * the main looper. Once the dialog is on screen, its key listener is installed and dialogRef is
 * pointed at it, and that is the dialog closeCurrentDialog later dismisses. offersDialogView is
 * shared with the show listeners: closeOffersListDialog clears it so that a dialog which appears
 * after the close is dismissed as well.
 */
package app.offers;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symerex.client.connect.core.log.event.EventConstants;

import app.alert.BaseAlert;
import app.analytics.RemoteLogHub;
import app.base.LayoutIds;
import app.base.ResIds;

import java.lang.ref.WeakReference;

/**
 * Base class that shows the purchase dialogs to the user.
 */
public abstract class BasePurchaseViewManager {
    /**
     * Supplies the activity and the purchase actions that the listeners in this package reach
     * through manager.purchaseContext.
     */
    public PurchaseManager purchaseContext;
    /**
     * Read by DialogShownListener: null means the offers list was closed, so any dialog that shows
     * afterwards is dismissed at once.
     */
    public View offersDialogView;
    /**
     * Only set from the onShow callback in showDialog, so it stays null, or keeps pointing at the
     * previous dialog, until the new dialog is actually on screen.
     */
    public WeakReference<Dialog> dialogRef; // retain, so we can dismiss later

    public BasePurchaseViewManager(PurchaseManager purchaseContext) {
        this.purchaseContext = purchaseContext;
    }

    public Activity getActivity() {
        return purchaseContext.getActivity();
    }

    /**
     * Clearing offersDialogView before closing matters: a dialog still queued on the main thread
     * sees the null in DialogShownListener and closes itself when it shows.
     */
    public void closeOffersListDialog() {
        RemoteLogHub.getInstance().logDebug("b1", "BasePurchaseViewManager, closeOffersListDialog()");
        this.offersDialogView = null;
        closeCurrentDialog();
    }

    /**
     * Does nothing when no dialog has been shown yet or the weak reference was already cleared,
     * and a dialog that is no longer showing is left alone.
     */
    public void closeCurrentDialog() {
        if (dialogRef == null) {
            return;
        }

        Dialog dialog = dialogRef.get();

        if (dialog != null) {
            // dismiss can throw once the window behind the dialog is gone; the exception is logged
            // as a warning and not rethrown, so the caller carries on.
            try {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Exception ex) {
                // If Dialog was dismissed by user, window was already destroyed!
                // Don't really care about that case,
                // but caught exception don't allow to keep view in inconsistent state.
                RemoteLogHub.getInstance().log("b1", EventConstants.LogLevel.WARN,
                        "BasePurchaseViewManager, Trying to close Dialog, but window was already destroyed!");
            }
        }
        RemoteLogHub.getInstance().logDebug("b1", "BasePurchaseViewManager, closeCurrentDialog()");
    }

    /**
     * Builds the offers dialog from the passed parameters and shows it on the main thread.
     * Returns the inflated custom content, or null if no custom layout was passed.
     */
    public View showDialog(final Activity activity, final BaseAlert.ButtonClickListener buttonListener,
                           String title, int customContentLayoutId,
                           String positiveBtnTitle, String neutralBtnTitle, String negativeBtnTitle,
                           final DialogInterface.OnKeyListener keyListener, final BaseAlert.DialogShowListener showListener) {

        // Inflated on the calling thread before the dialog exists, so the caller can fill the
        // returned custom content while the dialog itself is still waiting on the main thread.
        final View content = LayoutInflater.from(activity).inflate(LayoutIds.dialog_offers, null);
        TextView titleView = (TextView) content.findViewById(ResIds.dialog_offers_title);
        if (title == null) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
        }
        View customContent = null;
        // -1 means no custom layout; customContent then stays null and null is returned.
        if (customContentLayoutId != -1) {
            customContent = LayoutInflater.from(activity).inflate(customContentLayoutId,
                    null);
            LinearLayout container = (LinearLayout) content.findViewById(
                    ResIds.dialog_offers_container);
            container.addView(customContent);
        }

        Button positiveBtn = (Button) content.findViewById(ResIds.dialog_offers_positive_btn);
        if (positiveBtnTitle != null) {
            positiveBtn.setText(positiveBtnTitle);
            // Clicks only report the button constant to buttonListener and nothing here dismisses
            // the dialog, so any closing is left to the listener.
            positiveBtn.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (buttonListener != null) {
                                buttonListener.onDialogButtonClicked(DialogInterface.BUTTON_POSITIVE);
                            }
                        }
                    });
        } else {
            positiveBtn.setVisibility(View.GONE);
        }
        Button neutralBtn = (Button) content.findViewById(ResIds.dialog_offers_neutral_btn);
        if (neutralBtnTitle != null) {
            neutralBtn.setText(neutralBtnTitle);
            neutralBtn.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (buttonListener != null) {
                                buttonListener.onDialogButtonClicked(DialogInterface.BUTTON_NEUTRAL);
                            }
                        }
                    });
        } else {
            neutralBtn.setVisibility(View.GONE);
        }
        Button negativeBtn = (Button) content.findViewById(ResIds.dialog_offers_negative_btn);
        if (negativeBtnTitle != null) {
            negativeBtn.setText(negativeBtnTitle);
            negativeBtn.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (buttonListener != null) {
                                buttonListener.onDialogButtonClicked(DialogInterface.BUTTON_NEGATIVE);
                            }
                        }
                    });
        } else {
            negativeBtn.setVisibility(View.GONE);
        }
        // With no button titles at all, the whole button row is hidden, not just the three
        // buttons.
        if (positiveBtnTitle == null && neutralBtnTitle == null && negativeBtnTitle == null) {
            content.findViewById(ResIds.dialog_offers_buttons_container).
                    setVisibility(View.GONE);
        }

        // Dialog creation and show are posted to the main looper, so this method returns before
        // the dialog is built, even when it is called on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                final Dialog dialog = new Dialog(activity);

                if (keyListener != null) {
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    dialog.setContentView(content);
                }

                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        // Installed only once the dialog is shown, so until onShow runs the dialog
                        // has no key listener of its own.
                        if (keyListener != null) {
                            dialog.setOnKeyListener(keyListener);
                        } else {
                            // default listener, used when no keyListener was passed
                            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                @Override
                                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                    // The default reacts only to the release of Back, finishing
                                    // the activity and dismissing the dialog; it returns true for
                                    // every key, so no key reaches the dialog's own handling, Back
                                    // key-down included.
                                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                                        //noinspection ResourceType
                                        if (event.getAction() == KeyEvent.ACTION_UP) {
                                            activity.finish();
                                            dialog.dismiss();
                                        }
                                    }
                                    return true;
                                }
                            });
                        }
                        // Stored before showListener runs, so a listener that calls
                        // closeCurrentDialog (as DialogShownListener does) finds this dialog.
                        dialogRef = new WeakReference<>(dialog);
                        // Notify that the dialog is shown
                        if (showListener != null) {
                            showListener.onShow(dialog);
                        }
                    }
                });

                // Touches outside the dialog do not cancel it; closing goes through the buttons,
                // the key listener or closeCurrentDialog.
                dialog.setCanceledOnTouchOutside(false);

                // show only while the activity is alive
                if (!activity.isDestroyed()) {
                    // When the activity is already destroyed the dialog is never shown, onShow
                    // never runs, and dialogRef and showListener are left untouched.
                    dialog.show();
                }
            }
        });
        // Returned at once, before the posted dialog is shown; null when customContentLayoutId was
        // -1.
        return customContent;
    }
}
