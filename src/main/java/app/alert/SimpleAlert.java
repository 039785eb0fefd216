/*
 * A plain alert with no behavior beyond BaseAlert. Its builder adds chained setters for the
 * buttons and for the coupled cancel and close flags.
 */
package app.alert;

import app.error.code.ErrorCodeBuilder;

public class SimpleAlert extends BaseAlert {

  public SimpleAlert(SimpleAlertBuilder builder) {
    super(builder);
  }

  @Override
  public void onInit() {
    TAG = SimpleAlert.class.getSimpleName();
  }

  /**
   * AlertQueue always replays a buffered simple alert, unlike most error alerts.
   */
  @Override
  public boolean isMet() {
    return true;
  }

  public static class SimpleAlertBuilder extends AlertBuilder {

    @Override
    public BaseAlert build() {
      return new SimpleAlert(this);
    }

    /**
     * Pass -1 to leave a button unset. validateButtons rejects a negative button without a
     * positive one, and a neutral button without a negative one.
     */
    public SimpleAlertBuilder setButtons(
        int positiveButton, int neutralButton, int negativeButton) {
      positiveButtonTextId = positiveButton;
      neutralButtonTextId = neutralButton;
      negativeButtonTextId = negativeButton;
      return this;
    }

    /**
     * The two setters keep closeOnButton implying cancelable, so call order matters:
     * setCancelable(false) followed by setCloseOnButton(true) ends with both true.
     */
    public SimpleAlertBuilder setCloseOnButton(boolean cob) {
      closeOnButton = cob;
      if (cob) {
        cancelable = true;
      }
      return this;
    }

    public SimpleAlertBuilder setCancelable(boolean cb) {
      cancelable = cb;
      if(!cb) {
        closeOnButton = false;
      }
      return this;
    }

    public SimpleAlertBuilder setExtraText(String et) {
      super.setExtraText(et);
      return this;
    }

    public SimpleAlertBuilder setExtraTextRes(ErrorCodeBuilder ecb) {
      super.setExtraTextRes(ecb);
      return this;
    }
  }
}
