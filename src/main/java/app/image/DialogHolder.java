/*
 * Shares one dialog and whether it is shown among the listener wrappers.
 */
package app.image;

import android.app.Dialog;

public class DialogHolder {
    public Dialog dialog;
    public boolean shown;
}
