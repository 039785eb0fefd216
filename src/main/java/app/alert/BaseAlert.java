package app.alert;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import app.content.dictionary.Dictionary;
import app.data.rx.BufferedSubject;
import app.util.TextBuilders;

/**
 * Abstract class holding primary data for all Alerts. It is meant to be extended by specific Alert
 * implementations for eg. {@link SimpleAlert} and {@link ErrorAlert} and provides host for creating
 * and queuing up alerts and dialogs.
 */
public abstract class BaseAlert implements BufferedSubject.Condition2 {

  /* ~~~ StaticFields ~~~~~~~~~~~~~~~~~~~~~ */

  public static String TAG = "b";
  /**
   * show() casts this to AlertManager, so replacing it with another AlertHost makes show throw
   * ClassCastException.
   */
  public static AlertHost factory = new AlertManager();
  public static interface ActionListener {
    public void onAction();
  }

  /* ~~~ Instance Fields ~~~~~~~~~~~~~~~~~~ */

  public interface ButtonClickListener {
    /**
     * Called when a dialog button is clicked
     *
     * @param whichButton index of the button clicked like {@link Dialog#BUTTON_NEGATIVE},
     *     {@link Dialog#BUTTON_NEUTRAL}, {@link Dialog#BUTTON_POSITIVE}
     */
    void onDialogButtonClicked(int whichButton);
  }
  public interface DialogShowListener{
    /**
     * Called when a dialog is shown
     *
     * @param d Dialog which has been shown
     */
    void onShow(Dialog d);
  }
  public ButtonClickListener buttonListener;
  public DialogShowListener showListener;
  public String title;
  public int titleId;
  public String message;
  public int messageId;
  public String extraText;
  public View customView;
  public int layoutId;
  public int positiveButtonTextId;
  public int neutralButtonTextId;
  public int negativeButtonTextId;
  public boolean cancelable;
  public boolean fatal;
  public boolean showOnCreate;
  public boolean closeOnButton;
  public boolean persistent;
  public boolean dismissed;
  public boolean transparent;
  public DialogInterface.OnDismissListener dismissListener;
  public DialogInterface.OnCancelListener cancelListener;
  public ActionListener actionListener;


  /* ~~~ Work Methods ~~~~~~~~~~~~~~~~~~~~~ */

  public BaseAlert() {
  }

  /**
   * Order matters. Subclasses override copyFrom and onInit, which run here before the subclass's
   * own field initializers. validateButtons runs last so it sees the copied ids.
   */
  public BaseAlert(AlertBuilder ab) {
    copyFrom(ab);
    onInit();
    validateButtons();
  }

  /**
   * Hook for subclasses. The subclasses in this package use it to overwrite the static TAG, which
   * is shared by all alerts.
   */
  public void onInit() {
  }

  public void copyFrom(AlertBuilder ab) {
    title = ab.title;
    titleId = ab.titleId;
    message = ab.message;
    messageId = ab.messageId;

    extraText = ab.extraText;
    customView = ab.customView;
    layoutId = ab.layoutId;

        positiveButtonTextId = ab.positiveButtonTextId;
    neutralButtonTextId = ab.neutralButtonTextId;
    negativeButtonTextId = ab.negativeButtonTextId;
    cancelable = ab.cancelable;

    fatal = ab.fatal;
    showOnCreate = ab.showOnCreate;
    dismissed = ab.dismissed;

    closeOnButton = ab.closeOnButton;
    persistent = ab.persistent;
    transparent = ab.transparent;

    buttonListener = ab.buttonListener;
    showListener = ab.showListener;
    cancelListener = ab.cancelListener;
    dismissListener = ab.dismissListener;
    actionListener = ab.actionListener;
  }

  /**
   * -1 marks an unset button. Buttons must be set in order positive, negative, neutral: a negative
   * without a positive, or a neutral without a negative, throws.
   */
  public void validateButtons() {
    boolean posSet = positiveButtonTextId != -1;
    boolean negSet = negativeButtonTextId != -1;
    boolean neuSet = neutralButtonTextId != -1;
    if (negSet && !posSet) {
      throw new IllegalStateException("Negative button set, but positive button is null!");
    }
    if (neuSet && !negSet) {
      throw new IllegalStateException("Neutral button set, but negative button is null!");
    }
  }

  public void show(Activity context) {
    ((AlertManager) factory).showAlert(this, context);
  }

  /**
   * Static, so it resets the shared AlertState for every alert, not just this one.
   */
  public static void resetQueue() {
    AlertState.INSTANCE.setShowing(false);
    AlertState.INSTANCE.setDialog(null);
  }

  /**
   * A resource id other than -1 wins over the raw string. Otherwise raw is returned as is, even
   * when null.
   */
  public String resolveText(String raw, int resId) {
    if (resId != -1) {
      return Dictionary.getInstance().getString(resId);
    }
    return raw;
  }

  /* ~~~ Basic Object Methods ~~~~~~~~~~~~~~~~~~~~~ */

  @Override
  public String toString() {
    final StringBuilder sb = TextBuilders.newBuilderOf("Alert {title='");
    TextBuilders.appendStringCharString(sb, title, '\'', ", titleId=");
    sb.append(titleId);
    sb.append(", message='");
    TextBuilders.appendStringCharString(sb, message, '\'', ", messageId=");
    sb.append(messageId).append(", positiveButtonTextId=").append(positiveButtonTextId);
    sb.append(", neutralButtonTextId=").append(neutralButtonTextId);
    sb.append(", negativeButtonTextId=").append(negativeButtonTextId).append('}');
    return sb.toString();
  }
}
