package app.base;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.util.clientconfig.ClientConfig;
import com.symerex.client.rest.GuideAPI;
import com.symerex.client.rest.MobiRestConnector;
import com.symerex.client.rest.MobiRestURL;

import app.analytics.StatsTracker;
import d.a.a.a.b.epg.EpgManager;
import app.content.AccessibilityAnnouncer;
import app.di.ListenerMarker;
import app.di.RestClientComponent;
import app.localnow.session.LocalNowConfig;
import app.paging.SearchRepository;
import d.a.a.recents.RecentsRepository;

public class AppServices {

  public ListenerMarker appComponent;
  public AccessibilityAnnouncer cache = null;
  public AppServices(ListenerMarker appComponent) {
    this.appComponent = appComponent;
  }

  public static ClientConfig getClientConfig() {
    RestClientComponent restClientComponent = (RestClientComponent) AppManager.component;
    return restClientComponent.getClientConfig();
  }

  public EpgManager getPlaybackManager() {
    return ((RestClientComponent)appComponent).getRestSettingsHolder();
  }

  public GuideAPI getGuideApi() {
    return ((RestClientComponent)appComponent).getGuideApi();
  }

  public LocalNowConfig getFeatureFlags() {
    return ((RestClientComponent)appComponent).featureFlagsProvider.get();
  }

  public StatsTracker getStatsTracker() {
    return ((RestClientComponent)appComponent).statsTrackerProvider.get();
  }

  public SearchRepository getChannelStore() {
    return ((RestClientComponent)appComponent).getGuideRepository();
  }

  public RecentsRepository getUserSession() {
    return ((RestClientComponent)appComponent).getActiveProfile();
  }

  public MobiRestConnector getRestConnector() {
    return ((RestClientComponent)appComponent).getRestConnector();
  }

  public MobiRestURL getRestUrl() {
    return ((RestClientComponent)appComponent).restUrlProvider.get();
  }

  public MobiRestConnector getSecureRestConnector() {
    return ((RestClientComponent)appComponent).secureRestConnectorProvider.get();
  }

  public MobiRestConnector getPublicRestConnector() {
    return ((RestClientComponent)appComponent).publicRestConnectorProvider.get();
  }

  public AccessibilityAnnouncer getHomeCache() {
    if (cache == null) {
      cache = new AccessibilityAnnouncer(AppManager.getAppContext());
    }
    return cache;
  }
}
