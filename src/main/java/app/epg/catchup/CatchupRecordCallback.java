/*
 * Opens the screen for a catchup program: bindContent tags a Bundle as "catchup", has the owning
 * guide fragment's recordingService, as a UiFlowNavigator, build a fragment for the content, and
 * pushes that fragment only when one was built.
 */
package app.epg.catchup;

import android.os.Bundle;

import com.symerex.client.connect.core.datasources.ContentData;

import app.animation.UiFlowNavigator;
import app.recordings.ContentRow;
import app.tv.mainmenu.BaseFragment;

/**
 * Opens the screen for a catchup program picked in the CatchupGuideFragment.
 */
public class CatchupRecordCallback extends ContentRow {

    /** The CatchupGuideFragment whose navigator opens the screen. */
    public final CatchupGuideFragment guideFragment;

    public CatchupRecordCallback(CatchupGuideFragment owner) {
        guideFragment = owner;
    }

    @Override
    public void bindContent(ContentData content) {
        Bundle recordingType = new Bundle();
        recordingType.putString("recordingtype", "catchup");
        // recordingService must implement UiFlowNavigator, or this cast throws ClassCastException.
        BaseFragment frag = ((UiFlowNavigator) guideFragment.recordingService).createFragment(content, recordingType);
        if (frag != null) {
            ((UiFlowNavigator) guideFragment.recordingService).pushUIFragment(frag, true);
        }
    }
}
