/*
 * Copies eight R.style values for dialogs and post-roll buttons into fields of the same names.
 */
package app.base;

import com.quadro.tv.platform.R;

public final class DialogResources {

    private DialogResources() {
    }

    public static final int AppCompatOverlayDialog = R.style.AppCompatOverlayDialog;
    public static final int FilterDialog = R.style.FilterDialog;
    public static final int FlavoredDialogTheme = R.style.FlavoredDialogTheme;
    public static final int FullScreenDialog = R.style.FullScreenDialog;
    public static final int OverlayDialog = R.style.OverlayDialog;
    /**
     * Post-roll button text has a base style plus default and selected variants.
     */
    public static final int PostRollButtonText = R.style.PostRollButtonText;
    public static final int PostRollButtonTextDefault = R.style.PostRollButtonTextDefault;
    public static final int PostRollButtonTextSelected = R.style.PostRollButtonTextSelected;
}
