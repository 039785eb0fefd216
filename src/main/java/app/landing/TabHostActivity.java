package app.landing;

import com.symerex.client.connect.core.recording.RecordingManager;

import app.content.Preferences;

/**
 * Screen base between {@link BaseActivity} and {@link LandingActivity}: the tab state that the
 * landing screen keeps besides its pager, and the set-up steps LandingActivity.onCreate runs once
 * the pages exist.
 */
public abstract class TabHostActivity extends BaseActivity
{
    /**
     * Fully qualified class name of the tab on screen; getSimpleTag shortens it.
     */
    public String currentTabTag;

    /**
     * Set once the tab pages were built in onCreate.
     */
    public boolean pagesInitialized;

    /**
     * Set once universalFiltersReceiver is registered; BaseActivity.onDestroy unregisters it.
     */
    public boolean filtersReceiverRegistered;

    /**
     * Sets up the action bar of the screen; the layout may have no toolbar, in which case nothing
     * is shown.
     */
    public void initContent()
    {
        setupToolbar();
    }

    /**
     * Installs the drawer toggle listener. Does nothing unless the screen enabled the drawer.
     */
    public void initListeners()
    {
        setupDrawer();
    }

    public boolean isEpgModeEnabled()
    {
        return Preferences.getInstance().isEpgModeEnabled();
    }

    /**
     * Stops the background recording refresh while the user moves between tabs.
     */
    public void stopDownloads()
    {
        RecordingManager.instance.stopDownloads();
    }

    /**
     * Tag of the tab on screen, for logs.
     */
    public abstract String getCurrentTag();

    /**
     * Returns every created tab to its initial state.
     */
    public abstract void resetTabs();
}
