package app.offers;

import android.widget.TextView;

/**
 * Runnable that sets the given text on a view
 */
public class SetTextRunnable implements Runnable {
    public final TextView textView;
    public final String text;

    public SetTextRunnable(BasePurchaseViewManager basePurchaseViewManager, TextView textView1, String text1) {
        textView = textView1;
        text = text1;
    }

    /**
     * Sets text on a view, so it has to run on the main thread.
     */
    @Override
    public void run() {
        textView.setText(text);
    }
}
