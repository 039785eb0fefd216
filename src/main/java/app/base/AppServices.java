/*
 * Gives app code one place to reach shared services: the constructor stores an injected component,
 * and most getters cast that component to RestClientComponent and return one of its services or a
 * value from one of its providers. The static getClientConfig reads the component held by
 * AppManager instead, so it needs no instance. The playback, EPG and channel getters all return
 * the same EpgManager, and the two accessibility getters share one instance. The announcer,
 * HomeMenuBlocker and PlatformConfig are built on first request and then reused from their public
 * fields.
 */
package app.base;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.util.clientconfig.ClientConfig;
import com.symerex.client.rest.GuideAPI;
import com.symerex.client.rest.MobiRestConnector;
import com.symerex.client.rest.MobiRestURL;

import app.network2.NetworkRepository;
import d.a.a.a.b.epg.EpgManager;
import app.content.AccessibilityAnnouncer;
import app.di.ListenerMarker;
import app.di.AppComponent.RestClientComponent;
import app.localnow.session.LocalNowConfig;
import app.paging.SearchRepository;
import d.a.a.recents.RecentsRepository;

public class AppServices {

  /**
   * Must be a RestClientComponent at runtime, because every instance getter that reads it casts it
   * and would otherwise throw ClassCastException.
   */
  public ListenerMarker appComponent;
  public AccessibilityAnnouncer cache = null;
  public HomeMenuBlocker homeMenuBlocker = null;
  public PlatformConfig platformConfig = null;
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

  public EpgManager getEpgManager() {
    return getPlaybackManager();
  }

  public EpgManager getChannelManager() {
    return getPlaybackManager();
  }

  public GuideAPI getGuideApi() {
    return ((RestClientComponent)appComponent).getGuideApi();
  }

  public LocalNowConfig getLocalNowConfig() {
    return ((RestClientComponent)appComponent).localNowConfigProvider.get();
  }

  public NetworkRepository getStatsTracker() {
    return ((RestClientComponent)appComponent).networkRepositoryProvider.get();
  }

  public SearchRepository getSearchRepository() {
    return ((RestClientComponent)appComponent).getGuideRepository();
  }

  public RecentsRepository getRecentsRepository() {
    return ((RestClientComponent)appComponent).getActiveProfile();
  }

  public MobiRestConnector getRestConnector() {
    return ((RestClientComponent)appComponent).getRestConnector();
  }

  public MobiRestURL getRestUrl() {
    return ((RestClientComponent)appComponent).restUrlProvider.get();
  }

  public MobiRestConnector getSecureRestConnector() {
    return ((RestClientComponent)appComponent).hostedSecureRestConnectorProvider.get();
  }

  public MobiRestConnector getPublicRestConnector() {
    return ((RestClientComponent)appComponent).hostlessRestConnectorProvider.get();
  }

  public AccessibilityAnnouncer getHomeCache() {
    // Built once with the application context from AppManager, then returned while the field stays
    // non-null, so getAccessibilityHelper gets the same object. Setting the field back to null
    // makes the next call build a new one.
    if (cache == null) {
      cache = new AccessibilityAnnouncer(AppManager.getAppContext());
    }
    return cache;
  }

  public AccessibilityAnnouncer getAccessibilityHelper() {
    return getHomeCache();
  }

  public HomeMenuBlocker getHomeMenuBlocker() {
    if (homeMenuBlocker == null) {
      homeMenuBlocker = new HomeMenuBlocker();
    }
    return homeMenuBlocker;
  }

  public PlatformConfig getPlatformConfig() {
    if (platformConfig == null) {
      platformConfig = new PlatformConfig(AppManager.getAppContext());
    }
    return platformConfig;
  }
}
