package app.browse.all;

import android.os.Bundle;

import com.symerex.client.connect.core.datasources.ContentData;

import app.animation.UiFlowNavigator;
import app.image.ChannelLogoLoader;
import app.recordings.ContentRow;
import app.tv.mainmenu.BaseFragment;
import app.ui.inline.InlineView;

/**
 * Callbacks for handling {@code InlineInfoController} clicks
 *
 */

public class BrowseAllItemCallback extends ContentRow {
    public final BrowseBaseFragment fragment;

    /**
     * Callbacks reach into the fragment's contentFragment, selectionManager and selectedRow
     * directly, so those must be set before any callback arrives.
     */
    public BrowseAllItemCallback(BrowseBaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public androidx.leanback.app.RowsSupportFragment get() {
        return fragment.contentFragment.getRowsSupportFragment();
    }

    @Override
    public void onShow(InlineView currentView) {
        // Only acts while the first row is selected
        if (fragment.contentFragment.getSelectedPosition() != 0) {
            return;
        }

        // Hide the row label to allow the info to overlay it
        fragment.contentFragment.setTitleVisible(false);
    }

    @Override
    public void bindContent(ContentData content) {
        BaseFragment innerFragment = null;

        // "network" is set only when a logo URL is found, so the created fragment must cope
        // without it.
        Bundle arguments = new Bundle();
        // It's okay if a logo is not found.
        String logoUrl = ChannelLogoLoader.findLogoUrl(content, fragment.referrer);
        if (logoUrl != null) {
            arguments.putString("network", logoUrl);
        }
        // createFragment may return null. Then nothing is pushed, yet the selection is still
        // reported below.
        innerFragment = ((UiFlowNavigator) fragment.uiFragmentInterface).createFragment(content, arguments);
        if (innerFragment != null) {
            ((UiFlowNavigator) fragment.uiFragmentInterface).pushUIFragment(innerFragment, true);
        }

        fragment.reportDetailSelection(content);
    }

    @Override
    public void onHide(InlineView currentView) {
        // Show the row label again while the first row is selected
        if (fragment.contentFragment.getSelectedPosition() != 0) {
            return;
        }
        fragment.contentFragment.setTitleVisible(true);
    }

    /**
     * selectedRow is set in BrowseBaseFragment.b and stays null until a card has been selected.
     */
    @Override
    public void release() {
        // Restore a row selection to the last selected one
        fragment.selectionManager.bindInfo(fragment.selectedRow);
    }
}
