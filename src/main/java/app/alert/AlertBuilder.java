/*
 * Collects an alert's settings in public fields and hands them to a concrete BaseAlert through the
 * subclass's build method. An id of -1 marks an unset resource, and the positive button defaults
 * to OK. Each show call builds a new alert, so one builder can be shown more than once.
 */
package app.alert;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import app.base.AppStrings;
import app.error.code.ErrorCodeBuilder;
import app.track.model.StringUtils;

public abstract class AlertBuilder {

  /* ~~~ Instance Fields ~~~~~~~ */

  public String title;
  public int titleId = -1;

  public String message;
  public int messageId = -1;

  public String extraText;
  public View customView;

  public int layoutId = -1;
  public int positiveButtonTextId = AppStrings.ok;
  public int neutralButtonTextId = -1;
  public int negativeButtonTextId = -1;
  public boolean cancelable = true;

  public boolean fatal = false;
  public boolean showOnCreate = false;
  public boolean closeOnButton = true;
  public boolean persistent = false;
  public boolean transparent = false;
  public boolean dismissed = false;

  public BaseAlert.ButtonClickListener buttonListener;
  public BaseAlert.DialogShowListener showListener;
  public DialogInterface.OnCancelListener cancelListener;
  public DialogInterface.OnDismissListener dismissListener;
  public BaseAlert.ActionListener actionListener;



  /* ~~~ Base ~~~~~~~~~~~~~~~~~~~~~~ */

  /**
   * Instantiate an specified implementation of  {@link BaseAlert} object, runs common Alert
   * initialization to determine validity and regularness of dialog according to settings.
   *
   * @return instance of {@link BaseAlert} object
   */
  public abstract BaseAlert build();


  /* ~~~ Point-of-Use methods ~~~~~~ */

  public void show(Activity activity) {
    BaseAlert alert = build();
    alert.show(activity);
  }

  public void showWithoutActivity() {
    BaseAlert alert = build();
    // A null activity makes ErrorAlert skip its logging, analytics and airplane-mode check before
    // the alert is handed on.
    alert.show(null);
  }


  /* ~~~ Common methods ~~~~~~~~~~~~ */

  public AlertBuilder setExtraText(String et) {
    // Null or empty text is ignored and any earlier value is kept, while setExtraTextRes below
    // always overwrites.
    if (StringUtils.hasText(et)) {
      extraText = et;
    }
    return this;
  }

  public AlertBuilder setExtraTextRes(ErrorCodeBuilder ecb) {
    extraText = ecb.build();
    return this;
  }

}
