/*
 * Provides the recents repository for the graph: get() builds a new RecentsRepository and calls
 * initialize(context) on it only when StringUtils.isNotEmpty accepts the profile manager's active
 * profile id; otherwise the repository is returned uninitialized.
 */
package app.di;

import android.content.Context;

import com.symerex.client.connect.core.login.ProfileManager;

import app.recents.RecentsRepository;
import app.track.model.StringUtils;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlin.jvm.internal.Intrinsics;

public final class ActiveProfileFactory implements Factory {
    public final AppContextHolder module;
    public final Provider<Context> contextProvider;
    public final Provider<ProfileManager> profileManagerProvider;

    public ActiveProfileFactory(AppContextHolder module, Provider<Context> contextProvider, Provider<ProfileManager> profileManagerProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
        this.profileManagerProvider = profileManagerProvider;
    }

    @Override
    public Object get() {
        AppContextHolder instance = module;
        Context context = contextProvider.get();
        ProfileManager profileManager = profileManagerProvider.get();
        if (instance == null) {
            throw null;
        }
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(profileManager, "profileManager");
        RecentsRepository result = new RecentsRepository();
        // AppComponent wraps this factory in DoubleCheck, so this choice is made once, and a
        // profile that becomes active later does not initialize a repository that has already been
        // handed out.
        if (StringUtils.isNotEmpty((CharSequence) profileManager.getActiveProfileId())) {
            result.initialize(context);
        }
        StringUtils.checkNotNull(result, "Cannot return null from a non-@Nullable @Provides method");
        return result;
    }
}
