/*
 * Requests focus on the held View when run. Kinds 0 and 1 behave the same, and any other kind
 * throws a NullPointerException; the cast to View happens only at run time.
 */
package app.tv.cards;

import android.view.View;

public final class FocusRequestRunnable implements Runnable {

    public final int kind;
    public final Object view;

    public FocusRequestRunnable(int i, Object obj) {
        this.kind = i;
        this.view = obj;
    }

    @Override
    public final void run() {
        int i = this.kind;
        if (i != 0) {
            if (i != 1) {
                throw null;
            }
            ((View) this.view).requestFocus();
            return;
        }
        ((View) this.view).requestFocus();
    }
}
