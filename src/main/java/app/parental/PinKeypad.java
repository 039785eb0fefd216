/*
 * Ties an on-screen keypad to a PIN view. The root view supplies the context, the inflater and the
 * keys container found by id, and clickListener edits the PIN view's text.
 */
package app.parental;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.symerex.client.connect.core.parental.CustomPinEditTextView;

import app.animation.ViewIds;

public class PinKeypad {

  public CustomPinEditTextView pinView;
  public View root;
  public Context context;
  public LayoutInflater inflater;
  public LinearLayout keysContainer;

  public PinKeypad(final View root, final CustomPinEditTextView pinView) {
    this.root = root;
    this.pinView = pinView;

    this.context = root.getContext();
    this.inflater = LayoutInflater.from(context);
    this.keysContainer = (LinearLayout) this.root.findViewById(ViewIds.pin_view_keys_container);
  }

  public View.OnClickListener clickListener = new View.OnClickListener() {
    @Override
    public void onClick(final View v) {
      // The tag must be a String. A tag that looks like a number appends itself to the text; for
      // example, "12" plus tag "3" gives "123". Any other tag deletes the last character and does
      // nothing on empty text.
      if (((String) v.getTag()).matches("[-+]?\\d*\\.?\\d+")) {
        // numeric digits
        pinView.setText(pinView.getText().toString() + v.getTag());
      } else {
        String str = pinView.getText().toString();
        if (str.length() > 0) {
          str = str.substring(0, str.length() - 1);
          pinView.setText(str);
        }
      }
    }
  };
}
