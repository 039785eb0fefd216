package app.landing;

import androidx.fragment.app.Fragment;

import com.symerex.client.connect.core.AppManager;

import app.content.AppUtils;
import app.content.Preferences;
import app.content.dictionary.Dictionary;
import app.di.AppComponent;

public abstract class BaseTabFragment extends Fragment
{
    public Dictionary pageSource;
    public Preferences appSettings;
    public boolean isVisible;
    public int pageIndex;
    /**
     * Set by a tab whose last load failed in a way a retry cannot fix; the home screen then skips
     * its retry once and clears the flag.
     */
    public boolean shouldEndLoad;

    public BaseTabFragment()
    {
        this.pageSource = ((AppComponent.RestClientComponent) AppManager.component).getClientDictionary();
        this.appSettings = Preferences.getInstance();
    }

    public abstract String getTitle();

    public void setTitle(String title) {}

    public void refreshUI(String reason) {}

    public void onPageUnselected() {}

    public void onPageSelected() {}

    public void onPageRefresh() {}

    public void openPath(String path) {}

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        getContext();
        AppUtils.doNothing();
    }
}
