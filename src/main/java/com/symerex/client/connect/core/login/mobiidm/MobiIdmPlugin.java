/*
 * Implements IdmPlugin by delegating fetch, login and logout to a MobiAuthPlugin chosen from
 * configuration: a SinglePassAuthPlugin when single-pass auth is enabled, otherwise a
 * TwoPassAuthPlugin. Each time a delegate is created, the chosen mode is stored under the
 * "SinglePass" preference. fetchAuthInfo compares that stored flag with the current configuration
 * to detect a mode switch before fetching.
 */
package com.symerex.client.connect.core.login.mobiidm;

import android.content.Context;

import com.symerex.client.auth.AuthModeChangedException;
import com.symerex.client.auth.data.AuthenticationInfo;
import com.symerex.client.connect.core.log.event.EventConstants;

import app.auth.IdmPlugin;
import app.auth.RefreshResult;
import app.track.model.StringUtils;
import app.analytics.RemoteLogHub;
import app.content.AppUtils;
import app.content.Preferences;

import okhttp3.OkHttpClient;

/**
 * An IDM plugin that delegates onBoarding and authentication to a single-pass
 * or a two-pass auth plugin, depending on the current configuration.
 */
public class MobiIdmPlugin implements IdmPlugin{

    public static final String TAG = MobiIdmPlugin.class.getSimpleName();
    public Preferences prefsManager;

    @Deprecated
    public MobiIdmPlugin(Context context){
        mContext = context;
        prefsManager = Preferences.getInstance();
    }

    private void initAuthPlugin() {
        // Creates a new delegate on every call and commits the chosen mode, so the next
        // fetchAuthInfo check compares against it.
        boolean isSinglePassAuthEnabled = AppUtils.isSinglePassAuthEnabled();
        mAuthPlugin = isSinglePassAuthEnabled ? new SinglePassAuthPlugin() : new TwoPassAuthPlugin(mContext);
        prefsManager.editor.putBoolean("SinglePass", isSinglePassAuthEnabled);
        prefsManager.editor.commit();
    }

    private void initAuthPluginIfNeeded() {
        if(mAuthPlugin == null) {
            initAuthPlugin();
        }
    }

    /**
     * Resets the shared auth API instance used by the auth plugins.
     */
    public static void resetAuthAPI() {
        MobiAuthPlugin.resetAuthApiInstance();
    }

    @Override
    public RefreshResult fetchAuthInfo ( OkHttpClient receiver_, AuthenticationInfo authInfo_ ) {
        // If the stored single pass state no longer matches the configuration, report an
        // auth mode change instead of fetching.
        boolean lastSinglePassState = prefsManager.preferences.getBoolean("SinglePass", false);
        // The stored flag defaults to false when it was never written, so with single-pass enabled
        // and no earlier delegate this returns an AuthModeChangedException result with two null
        // values.
        if(lastSinglePassState != AppUtils.isSinglePassAuthEnabled()) {
            return RefreshResult.Companion.of(new AuthModeChangedException(), null, null);
        }
        initAuthPlugin();
        return mAuthPlugin.fetchAuthInfo(receiver_, authInfo_);
    }

    public AuthenticationInfo login ( OkHttpClient receiver_, String username_, String password_ ) {
        RemoteLogHub.getInstance().lazylog(TAG, EventConstants.LogLevel.DEBUG, "idam login called");
        // Empty or null credentials skip the delegate entirely and return null.
        if (StringUtils.isNotEmpty(username_) && StringUtils.isNotEmpty(password_)) {
            initAuthPlugin();
            return mAuthPlugin.login(receiver_, username_, password_);
        }
        return null;
    }

    @Override
    public void logout ( OkHttpClient receiver_, AuthenticationInfo authInfo_ ) {
        // Logout reuses an existing delegate and creates one only if none exists yet, whereas
        // fetch and login always recreate it.
        initAuthPluginIfNeeded();
        mAuthPlugin.logout(receiver_, authInfo_);
    }

    @Override
    public boolean isExternalIdm ( ) {
        return true;
    }

    public Context mContext;
    public MobiAuthPlugin mAuthPlugin;
}
