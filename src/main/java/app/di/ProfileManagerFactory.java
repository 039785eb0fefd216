/*
 * Creates a separate ProfileManager around the module's metadataCache on each call;
 * ConnectedServiceFactory and ProfileServiceFactory both take a ProfileManager as input.
 */
package app.di;

import app.track.model.StringUtils;
import com.symerex.client.connect.core.login.ProfileManager;

import dagger.internal.Factory;

public final class ProfileManagerFactory implements Factory {
    public final AppServices module;

    public ProfileManagerFactory(AppServices appServices) {
        this.module = appServices;
    }

    @Override // dagger.internal.Factory, javax.inject.Provider
    public Object get() {
        // The field is read without a module null check, so a null module fails here.
        ProfileManager profileManager = new ProfileManager(this.module.metadataCache);
        StringUtils.checkNotNull(profileManager, "Cannot return null from a non-@Nullable @Provides method");
        return profileManager;
    }
}
