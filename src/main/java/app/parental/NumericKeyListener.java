/*
 * Lets a hardware or remote number key type a digit into the keypad's PIN view by appending it to
 * the current text.
 */
package app.parental;

import android.view.KeyEvent;
import android.view.View;

public class NumericKeyListener implements View.OnKeyListener {

  public final PinKeypad keypad;

  public NumericKeyListener(final PinKeypad keypad) {
    this.keypad = keypad;
  }

  @Override
  public boolean onKey(final View v, final int keyCode, final KeyEvent event) {
    if (event.getAction() == KeyEvent.ACTION_UP) {
      if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
        // Key codes 0 to 9 are contiguous, so subtracting the base gives the digit; for example,
        // KEYCODE_7 minus KEYCODE_0 gives 7. Key-down events fall through and return false.
        keypad.pinView.setText(keypad.pinView.getText() + String.valueOf(keyCode - KeyEvent.KEYCODE_0));
        return true;
      }
      if (keyCode >= KeyEvent.KEYCODE_NUMPAD_0 && keyCode <= KeyEvent.KEYCODE_NUMPAD_9) {
        keypad.pinView.setText(keypad.pinView.getText() + String.valueOf(keyCode - KeyEvent.KEYCODE_NUMPAD_0));
        return true;
      }
    }

    return false;
  }

}
