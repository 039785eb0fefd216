package app.recording;

import com.symerex.client.connect.core.login.ProfileManager;
import com.symerex.client.rest.data.Profile;

import app.recording.list.RecordingQuotaSummary;

/**
 * State of the manage-recordings header: the quota shown in the meter, the active profile and the
 * selected tab (1 recorded, 2 scheduled). Selecting a tab is reported to the listener.
 */
public class TabSelector {

    public interface TabSelectionListener {
        void onTabDataChanged(int tabType);

        void onTabSelected(int tabType, boolean shouldRefresh);
    }

    public Profile profile;
    public RecordingQuotaSummary recordingMeterModel;
    /** The recorded tab is selected until the user moves to another one. */
    public int selectedTab = 1;
    public TabSelectionListener listener;

    public TabSelector(ProfileManager profileManager, RecordingQuotaSummary recordingMeterModel,
                       TabSelectionListener listener) {
        this.profile = profileManager.getActiveProfile();
        this.recordingMeterModel = recordingMeterModel;
        this.listener = listener;
    }

    /**
     * Selects the tab; shouldRefresh tells whether it differs from the one selected before.
     */
    public void selectTab(int tabType) {
        boolean changed = selectedTab != tabType;
        selectedTab = tabType;
        listener.onTabSelected(tabType, changed);
    }
}
