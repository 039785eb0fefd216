package app.ui.helper;

/**
 * The helper overlay slot: the fragment tag under which a helper overlay is added to, looked up in
 * and removed from the helper overlay frame.
 */
public final class HelperOverlayFragment {

    public static final String TAG = "HelperOverlayFragment";

    private HelperOverlayFragment() {
    }
}
