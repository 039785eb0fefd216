package app.browse.paging;

import app.ui.helper.BaseDialogFragment;
import app.ui.helper.QuickChannelInfoFragment;

/**
 * Creates helper overlay fragments by name.
 */
public final class OverlayFragmentFactory {

    private OverlayFragmentFactory() {
    }

    /**
     * Returns a new overlay for a known name, or null for any other name.
     */
    public static BaseDialogFragment create(String name) {
        if ("QuickChannelInfoFragment".equals(name)) {
            return new QuickChannelInfoFragment();
        }
        return null;
    }
}
