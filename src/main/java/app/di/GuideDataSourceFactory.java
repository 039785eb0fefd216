/*
 * Wraps the guide API in a new NetworkRepository; in AppComponent the API comes from
 * guideApiProvider, which is backed by the hosted connector with cache.
 */
package app.di;

import com.symerex.client.rest.GuideAPI;

import app.network2.NetworkRepository;
import app.track.model.StringUtils;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlin.jvm.internal.Intrinsics;

public final class GuideDataSourceFactory implements Factory {
    public final AppContextHolder module;
    public final Provider<GuideAPI> guideApiProvider;

    public GuideDataSourceFactory(AppContextHolder module, Provider<GuideAPI> guideApiProvider) {
        this.module = module;
        this.guideApiProvider = guideApiProvider;
    }

    @Override
    public Object get() {
        AppContextHolder instance = module;
        // The guide API is resolved before the module null check, and Intrinsics rejects a null
        // API before it reaches the repository.
        GuideAPI guideApi = guideApiProvider.get();
        if (instance == null) {
            throw null;
        }
        Intrinsics.checkParameterIsNotNull(guideApi, "guideApi");
        NetworkRepository result = new NetworkRepository(guideApi);
        StringUtils.checkNotNull(result, "Cannot return null from a non-@Nullable @Provides method");
        return result;
    }
}
