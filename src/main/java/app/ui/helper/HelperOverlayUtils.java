/*
 * Looks up and removes the helper overlay fragment, which is registered under the tag
 * "HelperOverlayFragment"; QuickChannelCallback adds it with that same tag and container frame.
 */
package app.ui.helper;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.symerex.client.connect.core.log.event.EventConstants.LogLevel;

import app.analytics.RemoteLogHub;
import app.animation.ViewIds;

/**
 * Utility class for HelperOverlayFragment.
 */
public final class HelperOverlayUtils {

    public static boolean isHelperOverlayAdded(FragmentManager fragmentManager) {
        return fragmentManager.findFragmentByTag("HelperOverlayFragment") != null;
    }

    /**
     * Remove HelperOverlayFragment if it exists.
     */
    public static void removeHelperOverlay(FragmentManager fragmentManager) {
        if (!isHelperOverlayAdded(fragmentManager)) {
            return;
        }

        BaseDialogFragment fragment = (BaseDialogFragment) fragmentManager.findFragmentByTag("HelperOverlayFragment");
        // commit throws IllegalStateException once the activity state has been saved; that case is
        // logged as an error instead of being propagated, and the overlay stays in place.
        try {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // Removes whatever fragment occupies the overlay frame, which is the frame the tagged
            // overlay is added to.
            transaction.remove(fragmentManager.findFragmentById(ViewIds.ui_helper_overlay_frame));
            transaction.commit();
            RemoteLogHub.getInstance().log("",
                                           LogLevel.DEBUG,
                                           "Removed HelperOverlayFragment fragment {}.",
                                           HelperOverlayFragment.TAG);

        } catch (IllegalStateException e) {
            RemoteLogHub.getInstance().log("",
                                           LogLevel.ERROR,
                                           "Failed to remove HelperOverlayFragment with exception {}",
                                           e.getMessage());
        }
    }

}
