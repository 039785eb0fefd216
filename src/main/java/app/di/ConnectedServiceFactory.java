/*
 * Builds an IpLocationManager from six injected providers plus two objects read from AppManager's
 * static state. get() resolves every provider first and then checks the module and each value for
 * null. It obtains a DmaServiceApi from the secure rest connector held in AppManager.models and
 * hands all eight collaborators to the constructor. Each call constructs a separate manager.
 */
package app.di;

import android.content.Context;

import app.content.DeviceInfo;
import app.location.IpLocationManager;
import app.track.model.StringUtils;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.lifecycle.AppLifecycle;
import com.symerex.client.connect.core.location.LocationChecker;
import com.symerex.client.connect.core.login.LoginController;
import com.symerex.client.connect.core.login.ProfileManager;
import com.symerex.client.connect.core.util.clientconfig.ClientConfig;
import com.symerex.platform.core.rest.DmaServiceApi;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class ConnectedServiceFactory implements Factory {
    /**
     * Held only as a null guard; none of its members are used to build the result.
     */
    public final AppServices module;
    /**
     * Every provider is resolved once per get() call, before any null check, so a provider that
     * throws fails the call even when the module is null.
     */
    public final Provider<Context> contextProvider;
    public final Provider<DeviceInfo> deviceInfoProvider;
    public final Provider<LocationChecker> locationCheckerProvider;
    public final Provider<ClientConfig> clientConfigProvider;
    public final Provider<ProfileManager> profileManagerProvider;
    public final Provider<LoginController> loginControllerProvider;

    public ConnectedServiceFactory(AppServices appServices, Provider<Context> provider, Provider<DeviceInfo> provider2, Provider<LocationChecker> provider3, Provider<ClientConfig> provider4, Provider<ProfileManager> provider5, Provider<LoginController> provider6) {
        this.module = appServices;
        this.contextProvider = provider;
        this.deviceInfoProvider = provider2;
        this.locationCheckerProvider = provider3;
        this.clientConfigProvider = provider4;
        this.profileManagerProvider = provider5;
        this.loginControllerProvider = provider6;
    }

    @Override // dagger.internal.Factory, javax.inject.Provider
    public Object get() {
        AppServices appServices = this.module;
        Context context = this.contextProvider.get();
        DeviceInfo deviceInfo = this.deviceInfoProvider.get();
        LocationChecker locationChecker = this.locationCheckerProvider.get();
        ClientConfig clientConfig = this.clientConfigProvider.get();
        ProfileManager profileManager = this.profileManagerProvider.get();
        LoginController loginController = this.loginControllerProvider.get();
        // A null module skips construction and reaches throw null, which raises a
        // NullPointerException.
        if (appServices != null) {
            // Kotlin's checkParameterIsNotNull throws on a null value and names the parameter, so
            // a missing dependency fails here rather than inside IpLocationManager.
            kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(context, "context");
            kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(deviceInfo, "deviceInfo");
            kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(locationChecker, "locationChecker");
            kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(clientConfig, "clientConfig");
            kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(profileManager, "profileManager");
            kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(loginController, "loginController");
            // The REST service comes from static AppManager state rather than from an injected
            // provider, so AppManager.models must already be set before this factory runs.
            app.base.AppServices models = AppManager.models;
            kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(models, "AppManager.getModels()");
            // getNewService receives the injected context and the DmaServiceApi interface, and the
            // api it returns is passed to the manager.
            DmaServiceApi dmaServiceApi = models.getSecureRestConnector().getNewService(context, DmaServiceApi.class);
            kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(dmaServiceApi, "api");
            AppLifecycle appLifecycle = AppManager.appLifecycle;
            kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(appLifecycle, "AppManager.getAppLifecycle()");
            // Argument order matters: the api and the lifecycle sit between profileManager and
            // loginController.
            IpLocationManager ipLocationManager = new IpLocationManager(context, deviceInfo, locationChecker, clientConfig, profileManager, dmaServiceApi, appLifecycle, loginController);
            StringUtils.checkNotNull(ipLocationManager, "Cannot return null from a non-@Nullable @Provides method");
            return ipLocationManager;
        }
        throw null;
    }
}
