/*
 * Builds the DashUrlTemplates from a private SharedPreferences file and the platform app info,
 * after throwing NullPointerException when no module was supplied.
 */
package app.di;

import android.content.Context;
import android.content.SharedPreferences;

import com.symerex.client.connect.core.AppManager;

import app.captions.DashUrlTemplates;
import app.content.AppInfoProvider;
import app.track.model.StringUtils;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlin.jvm.internal.Intrinsics;

public final class UrlTemplatesFactory implements Factory {
    public final RetryConfig module;
    public final Provider<Context> contextProvider;

    public UrlTemplatesFactory(RetryConfig module, Provider<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    @Override
    public Object get() {
        RetryConfig instance = module;
        Context context = contextProvider.get();
        if (instance == null) {
            throw null;
        }
        Intrinsics.checkParameterIsNotNull(context, "context");
        // Mode 0 is Context.MODE_PRIVATE, so the url_templates file is readable only by this app.
        SharedPreferences sharedPrefs = context.getSharedPreferences("url_templates", 0);
        Intrinsics.checkExpressionValueIsNotNull(sharedPrefs, "sharedPrefs");
        // The app info comes from the static AppManager.platformServices field, not from the
        // graph, so it must be set before the first request; a null value fails the Intrinsics
        // check.
        AppInfoProvider appInfoInstance = AppManager.platformServices;
        Intrinsics.checkExpressionValueIsNotNull(appInfoInstance, "AppManager.getAppInfo()");
        DashUrlTemplates result = new DashUrlTemplates(sharedPrefs, appInfoInstance);
        StringUtils.checkNotNull(result, "Cannot return null from a non-@Nullable @Provides method");
        return result;
    }
}
