/*
 * Builds the SearchRepository from two GuideAPI instances and the AuthController; AppComponent
 * passes the plain guide API first and, second, the guide services API built on the secure cached
 * connector.
 */
package app.di;

import com.symerex.client.auth.AuthController;
import com.symerex.client.rest.GuideAPI;

import app.paging.SearchRepository;
import app.track.model.StringUtils;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlin.jvm.internal.Intrinsics;

public final class GuideRepositoryFactory implements Factory {
    public final ModuleConfig module;
    public final Provider<GuideAPI> guideApiProvider;
    public final Provider<GuideAPI> secureGuideApiProvider;
    public final Provider<AuthController> authControllerProvider;

    public GuideRepositoryFactory(ModuleConfig module, Provider<GuideAPI> guideApiProvider, Provider<GuideAPI> secureGuideApiProvider, Provider<AuthController> authControllerProvider) {
        this.module = module;
        this.guideApiProvider = guideApiProvider;
        this.secureGuideApiProvider = secureGuideApiProvider;
        this.authControllerProvider = authControllerProvider;
    }

    @Override
    public Object get() {
        ModuleConfig instance = module;
        // All three providers are resolved, creating their objects on first use, before the module
        // is checked, so a null module still causes them to be built.
        GuideAPI guideApi = guideApiProvider.get();
        GuideAPI secureGuideApi = secureGuideApiProvider.get();
        AuthController authController = authControllerProvider.get();
        if (instance == null) {
            throw null;
        }
        // Each dependency is checked in constructor order; the error message for the second one
        // names it secureGuideAPI.
        Intrinsics.checkParameterIsNotNull(guideApi, "guideApi");
        Intrinsics.checkParameterIsNotNull(secureGuideApi, "secureGuideAPI");
        Intrinsics.checkParameterIsNotNull(authController, "authController");
        // Both APIs share the type GuideAPI, so swapping them would still compile; the argument
        // order must be kept by hand.
        SearchRepository result = new SearchRepository(guideApi, secureGuideApi, authController);
        StringUtils.checkNotNull(result, "Cannot return null from a non-@Nullable @Provides method");
        return result;
    }
}
