/*
 * Updates the highlight of each pin cell when the pin's edit text gains or loses focus, puts the
 * caret at the end of the text, and passes the event on to the pin view's own focus listener.
 */
package app.parental2;

import android.view.View;

import com.symerex.client.connect.core.parental.CustomPinEditTextView;

public class PinCellFocusListener implements View.OnFocusChangeListener {

    public final CustomPinEditTextView pinView;

    public PinCellFocusListener(CustomPinEditTextView pinView) {
        this.pinView = pinView;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        int cursorPosition = pinView.editText.getText().length();

        for (int i = 0; i < pinView.digits; i++) {
            View child = pinView.getChildAt(i);
            boolean selected = false;

            if (hasFocus) {
                // Accent type 1 highlights every cell; type 2 highlights only the cell the next
                // digit goes into, or the last cell once full; other types and lost focus clear
                // all. Example: with 4 digits and 2 entered, cell 2 is selected; with 4 entered,
                // cell 3.
                if (pinView.accentType == 1) {
                    selected = true;
                } else if (pinView.accentType == 2)
                    selected = (i == cursorPosition) || (i == pinView.digits - 1 && cursorPosition == pinView.digits);
            }
            child.setSelected(selected);
        }

        pinView.editText.setSelection(cursorPosition);

        if (pinView.onFocusChangeListener != null) {
            // The edit text, not this listener's view argument, is passed as the source.
            pinView.onFocusChangeListener.onFocusChange(pinView.editText, hasFocus);
        }
    }
}
