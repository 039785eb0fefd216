/*
 * Hosts the record options list inside a full-view layout. On view creation it adds a
 * RecordAssetOptionsBrowseFragment to the child fragment manager. It passes along this fragment's
 * navigator, controller and contentData4. contentData4 must be set before the view is created,
 * since it is copied into the child then.
 */
package app.recording;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.symerex.client.connect.core.datasources.ContentData;

import app.animation.LayoutIds;
import app.animation.ViewIds;
import app.tv.mainmenu.BaseFragment;
import app.ui.details.ContentListFragment;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class RecordAssetOptionsOverlay extends BaseFragment {

    /**
     * Copied into the child list as its content; a value set after onViewCreated does not reach an
     * already added child.
     */
    public ContentData contentData4;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Marks the base fragment as initialized as soon as the layout is inflated.
        isInitialized = true;
        return inflater.inflate(LayoutIds.tv_full_view_record_asset_options_fragment, container,
                false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        FragmentManager fragmentManager = getChildFragmentManager();
        // When the child manager already holds a fragment under this tag, as after it restores its
        // children, nothing is added. This avoids a duplicate list.
        if (fragmentManager.findFragmentByTag("RecordAssetOptionsOverlayTag") == null) {
            ContentListFragment fragment = new RecordAssetOptionsBrowseFragment();
            fragment.dataSource = uiFragmentInterface;
            fragment.presenter = controller;
            fragment.content = contentData4;
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(ViewIds.record_asset_options_fragment_container, fragment,
                    "RecordAssetOptionsOverlayTag");
            // commit schedules the transaction, so the child is not attached yet when this method
            // returns.
            transaction.commit();
        }
    }

    @Override
    public String getScreenName() {
        return "Record Asset Options Overlay";
    }
}
