/*
 * Holds a TextView and a string and sets that text when run; the view manager argument is not
 * stored.
 */
package app.offers;

import android.widget.TextView;

public class SetTextRunnable2 implements Runnable {
    public final TextView textView;
    public final String text;
    public SetTextRunnable2(BasePurchaseViewManager purchaseViewManager, TextView textView, String string) {
        this.textView = textView;
        this.text = string;
    }
    public void run() {
        textView.setText(this.text);
    }
}
