/*
 * Factory that builds a RefreshPolicyHandler from the injected RecordingManager,
 * RecoveryPlayMonitor, ClientConfig and LoginController. It also passes a flag read from
 * RecordingUtils.instance.isEndpointV53Enabled at the moment get runs.
 */
package app.di;

import com.symerex.client.connect.core.login.LoginController;
import com.symerex.client.connect.core.recording.RecordingManager;
import com.symerex.client.connect.core.recording.RecordingUtils;
import com.symerex.client.connect.core.util.clientconfig.ClientConfig;

import app.recordings.manage.RefreshPolicyHandler;
import app.recovery.RecoveryPlayMonitor;
import app.track.model.StringUtils;

import javax.inject.Provider;

public final class RecordingServiceProvider implements dagger.internal.Factory {
    public final AppServices module;
    public final Provider<RecordingManager> recordingManagerProvider;
    public final Provider<RecoveryPlayMonitor> disasterRecoveryManagerProvider;
    public final Provider<ClientConfig> clientConfigProvider;
    public final Provider<LoginController> loginControllerProvider;

    /**
     * The parameters are positional: provider feeds the recording manager, provider2 the recovery
     * monitor, provider3 the client config and provider4 the login controller.
     */
    public RecordingServiceProvider(AppServices appServices, Provider<RecordingManager> provider, Provider<RecoveryPlayMonitor> provider2, Provider<ClientConfig> provider3, Provider<LoginController> provider4) {
        this.module = appServices;
        this.recordingManagerProvider = provider;
        this.disasterRecoveryManagerProvider = provider2;
        this.clientConfigProvider = provider3;
        this.loginControllerProvider = provider4;
    }

    @Override
    public Object get() {
        // All four providers are read before construction, in the same order as the constructor
        // arguments.
        RecordingManager recordingManager = this.recordingManagerProvider.get();
        RecoveryPlayMonitor recoveryPlayMonitor = this.disasterRecoveryManagerProvider.get();
        ClientConfig clientConfig = this.clientConfigProvider.get();
        LoginController loginController = this.loginControllerProvider.get();
        // the last two constructor parameters take their defaults
        RefreshPolicyHandler handler = new RefreshPolicyHandler(recordingManager, recoveryPlayMonitor, clientConfig, RecordingUtils.instance.isEndpointV53Enabled(), loginController);
        StringUtils.checkNotNull(handler, "Cannot return null from a non-@Nullable @Provides method");
        return handler;
    }
}
