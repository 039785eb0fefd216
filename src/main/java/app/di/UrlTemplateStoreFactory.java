/*
 * Creates an HlsUrlTemplates store backed by the "url_templates" SharedPreferences file and by the
 * app info from AppManager. get() resolves the context and checks the RetryConfig module and the
 * context for null. It then opens the preferences, reads the AppInfoProvider from AppManager, and
 * passes both to the constructor.
 */
package app.di;

import android.content.Context;
import android.content.SharedPreferences;

import app.captions.HlsUrlTemplates;
import app.content.AppInfoProvider;
import app.track.model.StringUtils;
import com.symerex.client.connect.core.AppManager;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class UrlTemplateStoreFactory implements Factory {
    /**
     * The module here is a RetryConfig, used only as a null guard.
     */
    public final RetryConfig module;
    public final Provider<Context> contextProvider;

    public UrlTemplateStoreFactory(RetryConfig module, Provider<Context> provider) {
        this.module = module;
        this.contextProvider = provider;
    }

    @Override // dagger.internal.Factory, javax.inject.Provider
    public Object get() {
        RetryConfig retryConfig = this.module;
        Context context = this.contextProvider.get();
        if (retryConfig != null) {
            kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(context, "context");
            // Mode 0 is Context.MODE_PRIVATE. Android returns the same SharedPreferences object
            // for the same name within a process, so repeated calls share one backing file.
            SharedPreferences sharedPreferences = context.getSharedPreferences("url_templates", 0);
            kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(sharedPreferences, "sharedPrefs");
            // AppManager.getAppInfo() must return non-null by this point, or the Kotlin expression
            // check throws.
            AppInfoProvider appInfo = AppManager.getAppInfo();
            kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(appInfo, "AppManager.getAppInfo()");
            HlsUrlTemplates hlsUrlTemplates = new HlsUrlTemplates(sharedPreferences, appInfo);
            StringUtils.checkNotNull(hlsUrlTemplates, "Cannot return null from a non-@Nullable @Provides method");
            return hlsUrlTemplates;
        }
        throw null;
    }
}
