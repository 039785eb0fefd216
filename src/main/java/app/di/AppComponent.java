/*
 * Assembles the application's object graph lazily. The AppComponent constructor creates the core
 * providers from the three builder modules, and RestClientComponent, an inner class tied to one
 * AppComponent, adds REST connector, guide, experiment and repository providers that reuse the
 * outer fields. Each factory is handed provider fields assigned earlier, so assignment order
 * follows dependency order. No object is built during construction: DoubleCheck creates each one
 * on its first get() and then returns that same object, whether a getter or another factory asks
 * for it.
 */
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
import app.content.DeviceInfo;
import app.content.dictionary.Dictionary;
import app.device.session.SessionState;
import d.a.a.a.b.epg.EpgManager;
import app.experiments.ExperimentRegistry;
import app.experiments.variant.ClientConfigAbProvider;
import d.a.a.a.b.iot.TopicSubscriptionHandler;
import app.location.IpLocationManager;
import app.network2.NetworkRepository;
import app.paging.SearchRepository;
import app.recents.RecentsRepository;
import recording.db.RecordingRepository;
import app.recordings.manage.RefreshPolicyHandler;
import app.recovery.RecoveryPlayMonitor;

import dagger.internal.DoubleCheck;
import javax.inject.Provider;

/**
 * Root graph. Every field is a provider made by passing a factory to DoubleCheck.provider, and objects reach
 * consumers only through these fields and the getters of RestClientComponent.
 */
public final class AppComponent implements ServiceMarker {
    /**
     * Assigned first because the cache, auth controller, location checker, recording store, URL
     * template and several REST-side providers take it.
     */
    public Provider<Context> contextProvider;
    public Provider<Cache> settingsProvider;
    public Provider<IdmPlugin> clientProvider;
    /**
     * Shared by the auth controller, login controller, IP location manager, playback monitor and
     * recents repository providers.
     */
    public Provider<ProfileManager> profileManagerProvider;
    public Provider<AuthController> authControllerProvider;
    public Provider<SessionState> deviceManagerProvider;
    public Provider<Dictionary> clientDictionaryProvider;
    /**
     * Depends on four earlier providers, and the IP location manager, refresh policy handler,
     * client config experiment and EPG providers depend on it in turn.
     */
    public Provider<LoginController> loginControllerProvider;
    public Provider<DeviceInfo> clientSessionProvider;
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
    /**
     * Carries the three modules that the AppComponent constructor reads: deviceModule feeds the
     * IdmPlugin, auth and login factories, dataModule the two URL template factories, and
     * appModule all the rest. Set the fields before the component is built, because each factory
     * keeps the module reference it receives at that moment.
     */
    public static final class ComponentBuilder {
        public CredentialsProviders deviceModule;
        public RetryConfig dataModule;
        public AppServices appModule;

        public ComponentBuilder(AppComponentHelper appComponentHelper) {
        }
    }

    /**
     * Providers are created in dependency order. Each factory copies the provider fields it
     * receives, so moving a line above the assignment of a field it uses would hand that factory
     * null.
     */
    public AppComponent(ComponentBuilder builder, AppComponentHelper extraParameter) {
        contextProvider = DoubleCheck.provider(new ContextFactory(builder.appModule));
        // The settings cache reads its period directly from appModule's metadataCache, so it does
        // not need to wait for clientConfigProvider.
        settingsProvider = DoubleCheck.provider(new ObjectboxCacheFactory(builder.appModule, contextProvider));
        clientProvider = DoubleCheck.provider(new ClientProvider(builder.deviceModule));
        profileManagerProvider = DoubleCheck.provider(new ProfileManagerFactory(builder.appModule));
        // Needs the context, IdmPlugin and profile manager providers, all of which are assigned
        // above.
        authControllerProvider = DoubleCheck.provider(new AuthControllerProvider(builder.deviceModule, contextProvider, clientProvider, profileManagerProvider));
        deviceManagerProvider = DoubleCheck.provider(new SessionStateFactory(builder.appModule));
        clientDictionaryProvider = DoubleCheck.provider(new ClientDictionaryFactory(builder.appModule));
        loginControllerProvider = DoubleCheck.provider(new LoginControllerFactory(builder.deviceModule, authControllerProvider, profileManagerProvider, deviceManagerProvider, clientDictionaryProvider));
        clientSessionProvider = DoubleCheck.provider(new DeviceInfoFactory(builder.appModule));
        clientConfigProvider = DoubleCheck.provider(new ClientConfigFactory(builder.appModule));
        locationCheckerProvider = DoubleCheck.provider(new LocationCheckerFactory(builder.appModule, contextProvider));
        locationDetectionProvider = DoubleCheck.provider(new LocationDetectionFactory(builder.appModule));
        // Placed after the location checker, client config and login controller, because this
        // factory takes six providers, the most of any in this constructor.
        deviceStateProvider = DoubleCheck.provider(new ConnectedServiceFactory(builder.appModule, contextProvider, clientSessionProvider, locationCheckerProvider, clientConfigProvider, profileManagerProvider, loginControllerProvider));
        ipCheckerProvider = DoubleCheck.provider(new IpCheckerFactory(builder.appModule, authControllerProvider));
        recordingManagerProvider = DoubleCheck.provider(new RecordingManagerProvider(builder.appModule));
        playbackProvider = DoubleCheck.provider(new ProfileServiceFactory(builder.appModule, profileManagerProvider));
        awsIotManagerProvider = DoubleCheck.provider(new AwsIotManagerFactory(builder.appModule));
        eventBusProvider = DoubleCheck.provider(new RecordingStoreProvider(builder.appModule, contextProvider));
        // Built after the recording manager, playback monitor, client config and login controller
        // that it takes.
        vendingProvider = DoubleCheck.provider(new RecordingServiceProvider(builder.appModule, recordingManagerProvider, playbackProvider, clientConfigProvider, loginControllerProvider));
        DoubleCheck.provider(new SharedPrefsProvider(builder.appModule));
        // Both URL template providers take dataModule and the context; the DASH templates are
        // backed by the url_templates preferences file.
        urlTemplatesProvider = DoubleCheck.provider(new UrlTemplatesFactory(builder.dataModule, contextProvider));
        urlSettingsProvider = DoubleCheck.provider(new UrlTemplateStoreFactory(builder.dataModule, contextProvider));
        serviceRegistryProvider = DoubleCheck.provider(new DnsHandlerProvider(builder.appModule));
        DoubleCheck.provider(new DefaultSingletonFactory(builder.appModule));
        DoubleCheck.provider(new DefaultModuleFactory(builder.appModule));
    }

    /**
     * Each instance gets its own DoubleCheck providers, so two instances hold separate connectors
     * and repositories while sharing every provider of the enclosing AppComponent.
     */
    public final class RestClientComponent implements ListenerMarker {
        public Provider<MobiRestSettings> restSettingsProvider;
        public Provider<MobiRestSettings> secureRestSettingsProvider;
        public Provider<okhttp3.Cache> cacheProvider;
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
        public Provider<ClientConfigAbProvider> clientConfigExperimentProvider;
        public Provider<ExperimentRegistry> experimentManagerProvider;
        public Provider<GuideAPI> guideApiProvider;
        public Provider<GuideAPI> guideServicesProvider;
        public Provider<SearchRepository> guideRepositoryProvider;
        public Provider<NetworkRepository> networkRepositoryProvider;
        public Provider<RecentsRepository> recentsRepositoryProvider;
        public Provider<AggregatorTileSource> aggregatorTileSourceProvider;
        public Provider<EpgManager> epgManagerProvider;
        /**
         * Exposes the enclosing component, whose provider fields the constructor and getters read.
         */
        public final AppComponent appComponent = AppComponent.this;

        public RestClientComponent(AppContextHolder appContextHolder, RestConnectorModule restConnectorModule, AppConfig appConfig,
        ModuleConfig moduleConfig, AppComponentHelper extraParameter) {
            // Each module is null-checked just before its first use and fails with
            // NullPointerException, so restConnectorModule is checked before appContextHolder even
            // though it is the second argument.
            if (restConnectorModule == null) {
                throw null;
            }
            // Plain and secure settings split the connectors: the hosted ones use the plain
            // settings, while the hosted secure ones and the hostless one use the secure settings.
            this.restSettingsProvider = DoubleCheck.provider(new RestSettingsFactory(restConnectorModule));
            this.secureRestSettingsProvider = DoubleCheck.provider(new SecureRestSettingsFactory(restConnectorModule));
            // One okhttp cache instance is passed to all five connectors below.
            this.cacheProvider = DoubleCheck.provider(new CacheProvider(restConnectorModule, contextProvider));
            // The cached and uncached hosted connectors take identical arguments; only their
            // factory classes differ.
            this.hostedRestConnectorWithCacheProvider = DoubleCheck.provider(new HostedRestConnectorWithCacheFactory(restConnectorModule, restSettingsProvider, settingsProvider, cacheProvider, authControllerProvider));
            this.hostedRestConnectorProvider = DoubleCheck.provider(new HostedRestConnectorFactory(restConnectorModule, restSettingsProvider, settingsProvider, cacheProvider, authControllerProvider));
            // The cached secure connector backs the guide services.
            this.hostedSecureRestConnectorCachedProvider = DoubleCheck.provider(new HostedSecureRestConnectorCachedFactory(restConnectorModule, secureRestSettingsProvider, settingsProvider, cacheProvider, authControllerProvider));
            this.hostedSecureRestConnectorProvider = DoubleCheck.provider(new HostedSecureRestConnectorFactory(restConnectorModule, secureRestSettingsProvider, settingsProvider, cacheProvider, authControllerProvider));
            DoubleCheck.provider(new HostedRestConnectorDefaultFactory(restConnectorModule));
            this.hostlessRestConnectorProvider = DoubleCheck.provider(new HostlessRestConnectorFactory(restConnectorModule, secureRestSettingsProvider, settingsProvider, cacheProvider, authControllerProvider));
            // The two URL providers mirror the settings split: restUrlProvider uses the plain
            // settings and restUrlProviderProvider the secure ones.
            this.restUrlProvider = DoubleCheck.provider(new RestUrlFactory(restConnectorModule, restSettingsProvider));
            this.restUrlProviderProvider = DoubleCheck.provider(new RestUrlProviderFactory(restConnectorModule, secureRestSettingsProvider));
            DoubleCheck.provider(new HttpRestConnectorFactory(restConnectorModule));
            // The providers created above are lazy, so throwing here leaves no connector
            // constructed.
            if (appContextHolder == null) {
                throw null;
            }
            this.appContextHolder = appContextHolder;
            this.localNowConfigProvider = DoubleCheck.provider(new LocalNowRepositoryProvider(appContextHolder, hostedRestConnectorWithCacheProvider, contextProvider));
            if (appConfig == null) {
                throw null;
            }
            this.appConfig = appConfig;
            // The client config experiment needs the outer login controller, and the experiment
            // registry then wraps it together with the stored appConfig.
            this.clientConfigExperimentProvider = DoubleCheck.provider(new ClientConfigExperimentProvider(appConfig, contextProvider, loginControllerProvider));
            this.experimentManagerProvider = DoubleCheck.provider(new ExperimentMapProvider(this.appConfig, clientConfigExperimentProvider));
            if (moduleConfig == null) {
                throw null;
            }
            // The guide API uses the hosted cached connector and the guide services use the secure
            // cached one; the guide repository below receives both, plain first.
            this.guideApiProvider = DoubleCheck.provider(new GuideApiProvider(moduleConfig, contextProvider, hostedRestConnectorWithCacheProvider));
            this.guideServicesProvider = DoubleCheck.provider(new GuideServicesFactory(moduleConfig, contextProvider, hostedSecureRestConnectorCachedProvider));
            this.guideRepositoryProvider = DoubleCheck.provider(new GuideRepositoryFactory(moduleConfig, guideApiProvider, guideServicesProvider, authControllerProvider));
            this.networkRepositoryProvider = DoubleCheck.provider(new GuideDataSourceFactory(this.appContextHolder, guideApiProvider));
            // Built by ActiveProfileFactory, which initializes the repository only if a profile is
            // active when it is first requested; the cached result then keeps that state.
            this.recentsRepositoryProvider = DoubleCheck.provider(new ActiveProfileFactory(this.appContextHolder, contextProvider, profileManagerProvider));
            this.aggregatorTileSourceProvider = DoubleCheck.provider(new AggregatorRepositoryProvider(this.appContextHolder, hostedRestConnectorWithCacheProvider));
            // The EPG manager takes the guide API and the outer login controller.
            this.epgManagerProvider = DoubleCheck.provider(new GuideRepositoryProvider(this.appContextHolder, guideApiProvider, loginControllerProvider));
            }

        @Override
        public ClientConfig getClientConfig() {
            // Like every getter here, returns the provider's cached object, creating it and its
            // dependencies on the first call.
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
        public DeviceInfo getClientSession() {
            return clientSessionProvider.get();
        }

        @Override
        public SessionState getDeviceManager() {
            return deviceManagerProvider.get();
        }

        @Override
        public MobiRestConnector getRestConnector() {
            // Returns the hosted connector with cache, the same instance that the local-now
            // config, guide API and aggregator tiles receive.
            return hostedRestConnectorWithCacheProvider.get();
        }

        @Override
        public RecoveryPlayMonitor getVendingManager() {
            // Returns the RecoveryPlayMonitor from playbackProvider, which is built with the
            // profile manager.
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
            // The IP checker is built from the auth controller.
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
            // Always returns the same repository for this component; whether it was initialized
            // depends only on the active profile at the moment it was first created.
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
            // Returns the aggregator tile source built on the hosted cached connector.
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

        public RecordingRepository getRecordingStorage() {
            // Returns the RecordingRepository from eventBusProvider, built from appModule and the
            // context.
            return eventBusProvider.get();
        }

        /**
         * The hosted secure connector, whose requests carry the auth token.
         */
        public MobiRestConnector provideAuthRestConnector() {
            // Comes from HostedSecureRestConnectorFactory, the uncached variant, not the cached
            // secure connector used for the guide services.
            return hostedSecureRestConnectorProvider.get();
        }
    }
}
