/*
 * Factory that builds a new EpgManager on every get call. It uses the module's context, the
 * injected GuideAPI and the injected LoginController.
 */
package app.di;

import com.symerex.client.connect.core.login.LoginController;
import com.symerex.client.rest.GuideAPI;

import d.a.a.a.b.epg.EpgManager;
import app.track.model.StringUtils;

import javax.inject.Provider;

public final class GuideRepositoryProvider implements dagger.internal.Factory {
    public final AppContextHolder module;

    public final Provider<GuideAPI> guideApiProvider;
    public final Provider<LoginController> loginControllerProvider;

    public GuideRepositoryProvider(AppContextHolder module, Provider<GuideAPI> guideApiProvider, Provider<LoginController> loginControllerProvider) {
        this.module = module;
        this.guideApiProvider = guideApiProvider;
        this.loginControllerProvider = loginControllerProvider;
    }

    @Override
    public Object get() {
        GuideAPI guideApi = guideApiProvider.get();
        LoginController loginController = loginControllerProvider.get();
        // The context is read from the AppContextHolder module's field rather than from an
        // injected Provider<Context>.
        EpgManager epgManager = new EpgManager(module.context, guideApi, loginController);
        StringUtils.checkNotNull(epgManager, "Cannot return null from a non-@Nullable @Provides method");
        return epgManager;
    }
}
