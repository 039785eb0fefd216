/*
 * Copies the pin view's edit text into its digit cells after each change, showing a new digit
 * briefly before masking it. It redraws cells from the last entered digit to the end and updates
 * the accent highlight with the same rules as PinCellFocusListener. It notifies the pin-entered
 * listener once all digits are present, then records the length as the cursor position for the
 * next change.
 */
package app.parental2;

import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.symerex.client.connect.core.parental.CustomPinEditTextView;

public class PinTextWatcher implements TextWatcher {

    public final CustomPinEditTextView pinView;

    public PinTextWatcher(CustomPinEditTextView pinView) {
        this.pinView = pinView;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(final Editable s) {
        int textLength = s.length();

        // starts at the last entered digit; the index may be -1 when the text is empty
        for (int i = textLength - 1; i < pinView.digits; i++) {
            final int childIndex = i;
            if (textLength > 0 && textLength > childIndex) {
                // Compares with the length saved on the previous call, so a digit is shown only
                // when the text grew. With 4 digits, "1" to "12" shows "2" in cell 1 and clears
                // cells 2 and 3, while "12" to "1" only clears cells 1 to 3.
                if (textLength > pinView.cursorPosition) {
                    final TextView cell = (TextView) pinView.getChildAt(childIndex);
                    cell.setText(String.valueOf(s.charAt(childIndex)));
                    Handler handler = new Handler(Looper.getMainLooper());
                    // After 400 ms the digit is replaced by the mask if one is set; with no mask
                    // the digit stays visible.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (pinView.mask != null && pinView.mask.length() > 0)
                                cell.setText(pinView.mask);
                        }
                    }, 400);
                }
            } else {
                ((TextView) pinView.getChildAt(childIndex > 0 ? childIndex : 0)).setText("");
            }

            if (pinView.editText.hasFocus()) {
                // An index of -1 (empty text) maps to cell 0.
                View child = pinView.getChildAt(childIndex > 0 ? childIndex : 0);
                boolean selected = false;

                if (pinView.accentType == 1)
                    selected = true;
                else if (pinView.accentType == 2)
                    selected = (childIndex == textLength) || (childIndex == pinView.digits - 1 && textLength == pinView.digits);

                child.setSelected(selected);
            }
        }

        // Fires on every change that leaves the text exactly full, passing the whole pin.
        if (textLength == pinView.digits) {
            if (pinView.onPinEnteredListener != null) {
                pinView.onPinEnteredListener.onPinEntered(s.toString());
            }
        }

        // Must come after the loop, which compares against the previous length.
        pinView.cursorPosition = textLength;
    }

}
