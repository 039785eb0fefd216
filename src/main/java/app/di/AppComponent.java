package app.di;

import android.content.Context;

import com.symerex.client.auth.AuthController;
import com.symerex.client.connect.core.dependency.RestConnectorModule;
import com.symerex.client.connect.core.location.LocationChecker;
import com.symerex.client.connect.core.location.LocationDetectionManager;
import com.symerex.client.connect.core.login.IPChecker;
import com.symerex.client.connect.core.login.LoginController;
import com.symerex.client.connect.core.login.ProfileManager;
import com.symerex.client.connect.core.recording.RecordingManager;
import com.symerex.client.connect.core.util.clientconfig.ClientConfig;
import com.symerex.client.rest.GuideAPI;
import com.symerex.client.rest.MobiRestConnector;
import com.symerex.client.rest.MobiRestSettings;
import com.symerex.client.rest.MobiRestURL;

import app.aggregator.tiles2.AggregatorTileSource;
import app.auth.IdmPlugin;
import app.base.DnsSettings;
import app.cache.Cache;
import app.captions.DashUrlTemplates;
import app.captions.HlsUrlTemplates;
import app.localnow.session.LocalNowConfig;
import app.content.ClientSession;
import app.content.dictionary.Dictionary;
import app.device.session.SessionState;
import d.a.a.a.b.epg.EpgManager;
import app.experiment.ExperimentManager;
import app.experiment.data.ExperimentDataSource;
import d.a.a.a.b.iot.TopicSubscriptionHandler;
import app.location.IpLocationManager;
import app.network2.NetworkRepository;
import app.paging.SearchRepository;
import app.recents.RecentsRepository;
import recording.db.RecordingRepository;
import app.recordings.manage.RefreshPolicyHandler;
import app.recovery.RecoveryPlayMonitor;

import javax.inject.Provider;

/**
 * Root graph. Every field is a provider made by passing a factory to t.b.a.a, and objects reach
 * consumers only through these fields and the getters of RestClientComponent.
 */
public final class AppComponent implements ServiceMarker {
    public Provider<Context> contextProvider;
    public Provider<Cache> settingsProvider;
    public Provider<IdmPlugin> clientProvider;
    public Provider<ProfileManager> profileManagerProvider;
    public Provider<AuthController> authControllerProvider;
    public Provider<SessionState> deviceManagerProvider;
    public Provider<Dictionary> clientDictionaryProvider;
    public Provider<LoginController> loginControllerProvider;
    public Provider<ClientSession> clientSessionProvider;
    public Provider<ClientConfig> clientConfigProvider;
    public Provider<LocationChecker> locationCheckerProvider;
    public Provider<LocationDetectionManager> locationDetectionProvider;
    public Provider<IpLocationManager> deviceStateProvider;
    public Provider<IPChecker> ipCheckerProvider;
    public Provider<RecordingManager> recordingManagerProvider;
    public Provider<RecoveryPlayMonitor> playbackProvider;
    public Provider<TopicSubscriptionHandler> awsIotManagerProvider;
    public Provider<RecordingRepository> eventBusProvider;
    public Provider<RefreshPolicyHandler> vendingProvider;
    public Provider<DashUrlTemplates> urlTemplatesProvider;
    public Provider<HlsUrlTemplates> urlSettingsProvider;
    public Provider<DnsSettings> serviceRegistryProvider;
    public static final class ComponentBuilder {
        /**
         * AppComponent reads these module fields directly. A null module is passed on as is; the
         * factories shown then throw NullPointerException from get(), not here.
         */
        public CredentialsProviders deviceModule;
        public RetryConfig dataModule;
        public AppServices appModule;

        public ComponentBuilder(AppComponentHelper appComponentHelper) {
        }
    }

    /**
     * Order matters. Java passes each field's current value, so a provider must be assigned before
     * a later line hands it to another factory. For example, moving the authControllerProvider
     * line below the loginControllerProvider line would give LoginControllerFactory a null
     * provider.
     */
    public AppComponent(ComponentBuilder builder, AppComponentHelper extraParameter) {
        contextProvider = t.b.a.a(new ContextFactory(builder.appModule));
        settingsProvider = t.b.a.a(new ObjectboxCacheFactory(builder.appModule, contextProvider));
        clientProvider = t.b.a.a(new ClientProvider(builder.deviceModule));
        profileManagerProvider = t.b.a.a(new ProfileManagerFactory(builder.appModule));
        // AuthController needs the context, the IdmPlugin and the profile manager, so those three
        // lines must stay above this one.
        authControllerProvider = t.b.a.a(new AuthControllerProvider(builder.deviceModule, contextProvider, clientProvider, profileManagerProvider));
        deviceManagerProvider = t.b.a.a(new DeviceInfoFactory(builder.appModule));
        clientDictionaryProvider = t.b.a.a(new ClientDictionaryFactory(builder.appModule));
        // Needs the auth controller, profile manager, device manager and dictionary, all of which
        // are assigned above.
        loginControllerProvider = t.b.a.a(new LoginControllerFactory(builder.deviceModule, authControllerProvider, profileManagerProvider, deviceManagerProvider, clientDictionaryProvider));
        clientSessionProvider = t.b.a.a(new ClientSessionFactory(builder.appModule));
        clientConfigProvider = t.b.a.a(new ClientConfigFactory(builder.appModule));
        locationCheckerProvider = t.b.a.a(new LocationCheckerFactory(builder.appModule, contextProvider));
        locationDetectionProvider = t.b.a.a(new LocationDetectionFactory(builder.appModule));
        // Takes seven inputs, including loginControllerProvider, so it must come after the login
        // controller line.
        deviceStateProvider = t.b.a.a(new ConnectedServiceFactory(builder.appModule, contextProvider, clientSessionProvider, locationCheckerProvider, clientConfigProvider, profileManagerProvider, loginControllerProvider));
        ipCheckerProvider = t.b.a.a(new IpCheckerFactory(builder.appModule, authControllerProvider));
        recordingManagerProvider = t.b.a.a(new RecordingManagerProvider(builder.appModule));
        playbackProvider = t.b.a.a(new ProfileServiceFactory(builder.appModule, profileManagerProvider));
        awsIotManagerProvider = t.b.a.a(new AwsIotManagerFactory(builder.appModule));
        eventBusProvider = t.b.a.a(new RecordingStoreProvider(builder.appModule, contextProvider));
        // Depends on the recording manager, playback, client config and login controller
        // providers, all of which are assigned above.
        vendingProvider = t.b.a.a(new RecordingServiceProvider(builder.appModule, recordingManagerProvider, playbackProvider, clientConfigProvider, loginControllerProvider));
        t.b.a.a(new SharedPrefsProvider(builder.appModule));
        // Only the two URL template factories read dataModule.
        urlTemplatesProvider = t.b.a.a(new UrlTemplatesFactory(builder.dataModule, contextProvider));
        urlSettingsProvider = t.b.a.a(new UrlTemplateStoreFactory(builder.dataModule, contextProvider));
        serviceRegistryProvider = t.b.a.a(new DnsHandlerProvider(builder.appModule));
        t.b.a.a(new DefaultSingletonFactory(builder.appModule));
        t.b.a.a(new DefaultModuleFactory(builder.appModule));
    }

    /**
     * An inner class, so it needs an enclosing AppComponent. The outer provider fields it reads,
     * such as contextProvider, settingsProvider, authControllerProvider and
     * loginControllerProvider, must already be set when this constructor runs.
     */
    public final class RestClientComponent implements ListenerMarker {
        public Provider<MobiRestSettings> restSettingsProvider;
        public Provider<MobiRestSettings> secureRestSettingsProvider;
        public Provider<z.c> cacheProvider;
        public Provider<MobiRestConnector> hostedRestConnectorWithCacheProvider;
        public Provider<MobiRestConnector> hostedRestConnectorProvider;
        public Provider<MobiRestConnector> hostedSecureRestConnectorCachedProvider;
        public Provider<MobiRestConnector> hostedSecureRestConnectorProvider;
        public Provider<MobiRestConnector> hostlessRestConnectorProvider;
        public Provider<MobiRestURL> restUrlProvider;
        public Provider<MobiRestURL> restUrlProviderProvider;
        public AppContextHolder appContextHolder;
        public Provider<LocalNowConfig> localNowConfigProvider;
        public AppConfig appConfig;
        public Provider<ExperimentDataSource> clientConfigExperimentProvider;
        public Provider<ExperimentManager> experimentManagerProvider;
        public Provider<GuideAPI> guideApiProvider;
        public Provider<GuideAPI> guideServicesProvider;
        public Provider<SearchRepository> guideRepositoryProvider;
        public Provider<NetworkRepository> networkRepositoryProvider;
        public Provider<RecentsRepository> recentsRepositoryProvider;
        public Provider<AggregatorTileSource> aggregatorTileSourceProvider;
        public Provider<EpgManager> epgManagerProvider;

        /**
         * Each null argument throws NullPointerException at its check, placed just before its
         * first use. Providers created before a failing check have already been made.
         */
        public RestClientComponent(AppContextHolder appContextHolder, RestConnectorModule restConnectorModule, AppConfig appConfig,
        ModuleConfig moduleConfig, AppComponentHelper extraParameter) {
            if (restConnectorModule == null) {
                throw null;
            }
            this.restSettingsProvider = t.b.a.a(new RestSettingsFactory(restConnectorModule));
            this.secureRestSettingsProvider = t.b.a.a(new SecureRestSettingsFactory(restConnectorModule));
            this.cacheProvider = t.b.a.a(new CacheProvider(restConnectorModule, contextProvider));
            // The connector factories share the cache, the client cache and the auth controller.
            // The hosted cached and hosted ones take the plain settings; the secure cached, secure
            // and hostless ones take the secure settings.
            this.hostedRestConnectorWithCacheProvider = t.b.a.a(new HostedRestConnectorWithCacheFactory(restConnectorModule, restSettingsProvider, settingsProvider, cacheProvider, authControllerProvider));
            this.hostedRestConnectorProvider = t.b.a.a(new HostedRestConnectorFactory(restConnectorModule, restSettingsProvider, settingsProvider, cacheProvider, authControllerProvider));
            this.hostedSecureRestConnectorCachedProvider = t.b.a.a(new HostedSecureRestConnectorCachedFactory(restConnectorModule, secureRestSettingsProvider, settingsProvider, cacheProvider, authControllerProvider));
            this.hostedSecureRestConnectorProvider = t.b.a.a(new HostedSecureRestConnectorFactory(restConnectorModule, secureRestSettingsProvider, settingsProvider, cacheProvider, authControllerProvider));
            t.b.a.a(new HostedRestConnectorDefaultFactory(restConnectorModule));
            this.hostlessRestConnectorProvider = t.b.a.a(new HostlessRestConnectorFactory(restConnectorModule, secureRestSettingsProvider, settingsProvider, cacheProvider, authControllerProvider));
            // restUrlProvider is built from the plain settings and restUrlProviderProvider from
            // the secure ones.
            this.restUrlProvider = t.b.a.a(new RestUrlFactory(restConnectorModule, restSettingsProvider));
            this.restUrlProviderProvider = t.b.a.a(new RestUrlProviderFactory(restConnectorModule, secureRestSettingsProvider));
            t.b.a.a(new HttpRestConnectorFactory(restConnectorModule));
            if (appContextHolder == null) {
                throw null;
            }
            this.appContextHolder = appContextHolder;
            this.localNowConfigProvider = t.b.a.a(new LocalNowRepositoryProvider(appContextHolder, hostedRestConnectorWithCacheProvider, contextProvider));
            if (appConfig == null) {
                throw null;
            }
            this.appConfig = appConfig;
            this.clientConfigExperimentProvider = t.b.a.a(new ClientConfigExperimentProvider(appConfig, contextProvider, loginControllerProvider));
            // Reads this.appConfig, which is assigned just above, and must follow
            // clientConfigExperimentProvider.
            this.experimentManagerProvider = t.b.a.a(new ExperimentManagerFactory(this.appConfig, clientConfigExperimentProvider));
            if (moduleConfig == null) {
                throw null;
            }
            // The guide API uses the hosted cached connector and guide services use the secure
            // cached one. GuideRepositoryFactory takes both, so both lines must stay above it.
            this.guideApiProvider = t.b.a.a(new GuideApiProvider(moduleConfig, contextProvider, hostedRestConnectorWithCacheProvider));
            this.guideServicesProvider = t.b.a.a(new GuideServicesFactory(moduleConfig, contextProvider, hostedSecureRestConnectorCachedProvider));
            this.guideRepositoryProvider = t.b.a.a(new GuideRepositoryFactory(moduleConfig, guideApiProvider, guideServicesProvider, authControllerProvider));
            this.networkRepositoryProvider = t.b.a.a(new GuideDataSourceFactory(this.appContextHolder, guideApiProvider));
            // Recents come from the outer profileManagerProvider, so initialization depends on
            // that profile state at first build.
            this.recentsRepositoryProvider = t.b.a.a(new ActiveProfileFactory(this.appContextHolder, contextProvider, profileManagerProvider));
            this.aggregatorTileSourceProvider = t.b.a.a(new AggregatorRepositoryProvider(this.appContextHolder, hostedRestConnectorWithCacheProvider));
            this.epgManagerProvider = t.b.a.a(new GuideRepositoryProvider(this.appContextHolder, guideApiProvider, loginControllerProvider));
            }

        /**
         * Each getter returns what its provider yields. The return type, not the method name,
         * tells what comes back: for example, getVendingManager yields the RecoveryPlayMonitor and
         * getRestSettingsHolder the EpgManager.
         */
        @Override
        public ClientConfig getClientConfig() {
            return clientConfigProvider.get();
        }

        @Override
        public app.content.dictionary.Dictionary getClientDictionary() {
            return clientDictionaryProvider.get();
        }

        @Override
        public Context getContext() {
            return contextProvider.get();
        }

        @Override
        public ClientSession getClientSession() {
            return clientSessionProvider.get();
        }

        @Override
        public SessionState getDeviceManager() {
            return deviceManagerProvider.get();
        }

        /**
         * Returns the hosted cached connector, the same one behind guideApiProvider, not a secure
         * one.
         */
        @Override
        public MobiRestConnector getRestConnector() {
            return hostedRestConnectorWithCacheProvider.get();
        }

        @Override
        public RecoveryPlayMonitor getVendingManager() {
            return playbackProvider.get();
        }

        @Override
        public EpgManager getRestSettingsHolder() {
            return epgManagerProvider.get();
        }

        @Override
        public GuideAPI getGuideApi() {
            return guideApiProvider.get();
        }

        @Override
        public IPChecker getIpChecker() {
            return ipCheckerProvider.get();
        }

        @Override
        public IpLocationManager getDeviceState() {
            return deviceStateProvider.get();
        }

        @Override
        public LocationChecker getLocationChecker() {
            return locationCheckerProvider.get();
        }

        @Override
        public LocationDetectionManager getLocationDetectionManager() {
            return locationDetectionProvider.get();
        }

        @Override
        public LoginController getLoginController() {
            return loginControllerProvider.get();
        }

        @Override
        public SearchRepository getGuideRepository() {
            return guideRepositoryProvider.get();
        }

        @Override
        public RecentsRepository getActiveProfile() {
            return recentsRepositoryProvider.get();
        }

        @Override
        public ProfileManager getProfileManager() {
            return profileManagerProvider.get();
        }

        @Override
        public RecordingManager getRecordingManager() {
            return recordingManagerProvider.get();
        }

        @Override
        public AggregatorTileSource getPlaybackSession() {
            return aggregatorTileSourceProvider.get();
        }

        @Override
        public AuthController getAuthController() {
            return authControllerProvider.get();
        }

        @Override
        public RefreshPolicyHandler getRestDataSource() {
            return vendingProvider.get();
        }
    }
}
