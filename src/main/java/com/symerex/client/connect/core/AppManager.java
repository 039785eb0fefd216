/*
 * Android Application base that records the app name, context and AppInfo in onCreate and then
 * runs a nested tree of startup task groups. Static fields hold the rest-client component and the
 * AppServices built on it. setComponents writes both of them under every alias name, and
 * initComponents builds them from componentFactory. Most static accessors read the device type
 * through component's client session, so they throw NullPointerException if called before
 * setComponents. getAppContext returns appContext until that point.
 */
package com.symerex.client.connect.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.symerex.client.connect.core.dependency.RestConnectorModule;
import com.symerex.client.connect.core.lifecycle.AppLifecycle;
import com.symerex.client.connect.core.util.DeviceType;
import com.symerex.client.connect.mobile.MobileAppManager;
import com.symerex.client.util.ServerClock;

import app.base.AppServices;
import app.base.AppStrings;
import app.content.AppInfo;
import app.content.AppInfoProvider;
import app.content.DeviceInfo;
import app.content.dictionary.Dictionary;
import app.di.AppComponent;
import app.di.AppConfig;
import app.di.AppContextHolder;
import app.di.ListenerMarker;
import app.di.ModuleConfig;
import app.di.ServiceMarker;
import app.profiling.ProfilerKt;
import app.settings.AppConfigOverrides;
import app.vid.settings.VidInfoManager.VidPair;
import app.util.TextBuilders;

import kotlin.NoWhenBranchMatchedException;

/**
 * AppManager is the starting point for managing application and handling application specific processing.
 */

public abstract class AppManager extends Application {
    /**
     * initComponents dereferences this parent component, so it must be non-null before that call.
     */
    public static AppComponent componentFactory = null;
    /**
     * Every device accessor and getAppContext read this field, and it stays null until
     * setComponents runs.
     */
    public static AppComponent.RestClientComponent component = null;
    public static AppServices coreManager = null;
    // Other names callers use for component and coreManager; setComponents keeps them equal.
    public static AppComponent.RestClientComponent appComponent = null;
    public static AppComponent.RestClientComponent restClientComponent = null;
    public static AppComponent.RestClientComponent componentProvider = null;
    public static AppComponent.RestClientComponent dependencies = null;
    public static AppServices instance = null;
    public static AppServices services = null;
    public static AppServices coreComponent = null;
    public static AppServices contentManager = null;
    public static AppServices models = null;
    public static String baseUrl = null;

    /**
     * Holds an empty string until onCreate reads the app_name resource.
     */
    public static String appName = "";

    /**
     * Fallback for getAppContext while component is still null; it is set in onCreate.
     */
    public static Context appContext;
    public static AppLifecycle appLifecycle;
    // Same object as appLifecycle, set together with it.
    public static AppLifecycle lifecycleNotifier;
    public static AppInfoProvider platformServices;

    @Override
    public void onCreate() {
        super.onCreate();

        // Read at startup; the value itself is not used
        long appStart = ServerClock.getInstance().timestamp;

        appName = getString(AppStrings.app_name);

        // initComponents wraps appContext in an AppContextHolder, so appContext must be set before
        // components are built.
        appContext = this;
        platformServices = new AppInfo(this);

        AppConfigOverrides.init(this);

        ProfilerKt.startProfiling("appmanager");

        // Builds the task tree and starts it with execute. Each `((MobileAppManager) this)` cast
        // means any subclass that is not a MobileAppManager throws ClassCastException while this
        // tree is being built, before any task runs.
        new AppManagerTasks.SequentialTaskGroup(
                new AppManagerTasks.HostContextTask(),
                new AppManagerTasks.FeatureFlagsLoadTask(),
                new AppManagerTasks.InitAppComponents(),
                new AppManagerTasks.AppLifecycleTask(),
                new AppManagerTasks.SessionStartTask(),
                new AppManagerTasks.ParallelTaskGroup(
                        new AppManagerTasks.ComponentsStartTask(),
                        new AppManagerTasks.RemoteLoggingSetupTask(),
                        new AppManagerTasks.BuildKonfigTask()
                ),
                new AppManagerTasks.SecretsTask(
                        new VidPair(
                                "q9rdqClIFHDerFo1LAGi0ty9WCEeamcRTGFTYhg2m6umixh764ea81M2yqQWYg==",
                                "4trKqC5IQnCerAI1NwHg0pC9ESFTaiMRAmFPYgI2mKu9i0p7qofK8zIDUDaXpE9i/c3ig2FYQXWrnmVQfBgBN578ZVJ8GnET"
                        )
                ),
                new AppManagerTasks.SchedulerTask(),
                new AppManagerTasks.LoggingConfigTask(),
                new AppManagerTasks.LogLevelTask(),
                new AppManagerTasks.ParallelTaskGroup(
                        new AppManagerTasks.ServicesInitTask(),
                        new AppManagerTasks.RemoteLoggingStartTask(),
                        new AppManagerTasks.SessionIdTask(),
                        new AppManagerTasks.LifecycleObserverTask(),
                        new AppManagerTasks.SequentialTaskGroup(
                                new AppManagerTasks.NetworkDebugTask(),
                                new AppManagerTasks.InitDeviceManager()
                        ),
                        new AppManagerTasks.OverridesTask(),
                        new AppManagerTasks.CrashReportingTask(),
                        new AppManagerTasks.DateChangeTask(),
                        new AppManagerTasks.ContextInitTask(),
                        new AppManagerTasks.FireTvTask()
                ),
                new AppManagerTasks.DeviceLogTask(),
                new AppManagerTasks.SequentialTaskGroup(
                        new MobileAppManager.MessageWardenInitTask(),
                        new MobileAppManager.AnalyticsInitTask(),
                        new AppManagerTasks.VidSelectedTask(),
                        new AppManagerTasks.ParallelTaskGroup(
                                new MobileAppManager.CountlyInitTask(),
                                ((MobileAppManager) this).new CountlyStartTask(),
                                new AppManagerTasks.AppManagerInitTask(),
                                new MobileAppManager.FirebaseTokenLogTask(),
                                new MobileAppManager.LaunchReceiverTask(),
                                new MobileAppManager.PlaybackInitTask()
                        ),
                        ((MobileAppManager) this).new LocaleChangeTask()
                )
        ).execute();
    }

    /**
     * Prefers the context held by the component once it exists. Otherwise it returns appContext,
     * which is null before onCreate.
     */
    public static Context getAppContext() {
        if (component != null) {
            return ((AppComponent.RestClientComponent) component).getContext();
        }
        return appContext;
    }

    /**
     * Sets component and coreManager together with the other names callers read them by.
     */
    public static void setComponents(AppComponent.RestClientComponent restComponent, AppServices services) {
        // Every alias field gets the same reference, so code reading any of these names sees the
        // same object. Assigning one alias directly leaves the others pointing at the old object.
        component = restComponent;
        appComponent = restComponent;
        restClientComponent = restComponent;
        componentProvider = restComponent;
        dependencies = restComponent;
        coreManager = services;
        instance = services;
        // The field must be qualified here because the parameter named services hides it. Without
        // the qualifier the parameter would be assigned to itself and the field would stay
        // unchanged.
        AppManager.services = services;
        coreComponent = services;
        contentManager = services;
        models = services;
    }

    /**
     * DNS settings handed out by the component; this base keeps no DNS state.
     */
    public app.base.DnsSettings createDnsHandler() {
        // Returns a new default settings object on each call, so no state is shared between
        // callers.
        return new app.base.DefaultDnsSettings();
    }

    public static AppComponent.RestClientComponent getComponent() {
        return component;
    }

    public static AppComponent.RestClientComponent getAppComponent() {
        return component;
    }

    public static AppComponent.RestClientComponent getDependencyProvider() {
        return component;
    }

    /**
     * Returns componentFactory, the parent AppComponent, not the rest-client component that
     * getComponent returns.
     */
    public static AppComponent getRestComponent() {
        return componentFactory;
    }

    public static AppServices getModels() {
        return coreManager;
    }

    public static Context getContext() {
        return getAppContext();
    }

    public static AppLifecycle getAppLifecycle() {
        return appLifecycle;
    }

    public static AppInfoProvider getAppInfo() {
        return platformServices;
    }

    public static Activity getCurrentActivity() {
        // Dereferences appLifecycle, so it throws NullPointerException while that field is unset.
        return appLifecycle.getCurrentActivity();
    }

    public static String getPlayKey() {
        // Builds the key from the session's media type name. A name of X gives "play::X".
        return TextBuilders.newBuilder("play::")
                .append(getDeviceName())
                .toString();
    }

    public static DeviceType getDeviceType() {
        // The accessors below all cast component and call getClientSession, so they depend on
        // setComponents having run.
        return ((AppComponent.RestClientComponent) component).getClientSession().deviceType;
    }

    public static String getDeviceModel() {
        return ((AppComponent.RestClientComponent) component).getClientSession().getDeviceTypeName();
    }

    public static String getDeviceName() {
        return ((AppComponent.RestClientComponent) component).getClientSession().getDeviceMediaTypeName();
    }

    public static String getDeviceTypeGa() {
        DeviceInfo deviceInfo = ((AppComponent.RestClientComponent) component).getClientSession();
        // Chooses the TV or non-TV string resource and resolves it through the session's own
        // context.
        return deviceInfo.context.getString(deviceInfo.isTv() ? AppStrings.device_type_ga_tv : AppStrings.device_type_ga);
    }

    public static String getUserDeviceLabel() {
        DeviceInfo deviceInfo = ((AppComponent.RestClientComponent) component).getClientSession();
        Dictionary clientDictionary = ((AppComponent.RestClientComponent) component).getClientDictionary();
        int resId;
        // Device type ordinals 2 and 3 both use the TV label
        switch (deviceInfo.deviceType.ordinal()) {
            // The mapping uses the ordinals of DeviceType, so reordering that enum's constants
            // would change which label each device gets.
            case 0:
                resId = AppStrings.user_mobile_device;
                break;
            case 1:
                resId = AppStrings.user_tablet_device;
                break;
            case 2:
            case 3:
                resId = AppStrings.user_tv_device;
                break;
            default:
                // Any ordinal above 3 throws NoWhenBranchMatchedException instead of falling back
                // to a label.
                throw new NoWhenBranchMatchedException();
        }
        // Resolves the label through the client dictionary rather than Android resources, unlike
        // getDeviceTypeGa.
        return clientDictionary.getString(resId);
    }

    public static boolean isMobile() {
        // Compares directly with DeviceType.MOBILE, while isTv asks the session's own isTv method.
        return ((AppComponent.RestClientComponent) component).getClientSession().deviceType == DeviceType.MOBILE;
    }

    public static boolean isTv() {
        return ((AppComponent.RestClientComponent) component).getClientSession().isTv();
    }

    public static boolean isTvDevice() {
        // isTvDevice and getIsTv both give exactly the result of isTv.
        return isTv();
    }

    public static boolean getIsTv() {
        return isTv();
    }

    public static boolean isHandset() {
        // Same result as isMobile.
        return isMobile();
    }

    public static String getDeviceTypeAsStringForMedia() {
        // Returns the session's media type name, the same text used after "play::" in getPlayKey.
        return getDeviceName();
    }

    public static String getDeviceTypeAsString() {
        // Returns the session's device type name, the same value as getDeviceModel.
        return getDeviceModel();
    }

    public static boolean isTablet() {
        return ((AppComponent.RestClientComponent) component).getClientSession().deviceType == DeviceType.TABLET;
    }

    @Override
    public void onTerminate() {
        // Removes the activity tracker's callbacks before Fresco shuts down and before the
        // superclass call. This throws NullPointerException if appLifecycle was never set.
        unregisterActivityLifecycleCallbacks(appLifecycle.activityTracker);
        Fresco.shutDown();
        super.onTerminate();
    }

    public static void initComponents() {
        // Creates the rest-client component as an inner instance of componentFactory, wrapping
        // appContext and passing new module objects and a null last argument. It throws
        // NullPointerException if componentFactory is null.
        AppComponent.RestClientComponent restComponent = ((AppComponent) componentFactory)
                .new RestClientComponent(new AppContextHolder(appContext), new RestConnectorModule(), new AppConfig(), new ModuleConfig(), null);

        // The AppServices is built on the new component, and then both are published together so
        // all alias fields agree.
        setComponents(restComponent, new AppServices(restComponent));
    }
}
