/*
 * Username and password sign-in that checks credentials through a MobiIdmPlugin, built fresh on
 * the application context for each call. It returns an empty description, which showSigninOptions
 * skips, and always offers the forgot-password link.
 */
package com.symerex.client.connect.mobile.login;

import com.symerex.client.auth.data.AuthenticationInfo;
import com.symerex.client.connect.core.login.mobiidm.MobiIdmPlugin;

import okhttp3.OkHttpClient;

public class LoginActivity extends UsernamePasswordLoginActivity
{
    @Override
    public AuthenticationInfo login(OkHttpClient owner, String username, String password)
    {
        MobiIdmPlugin idm = new MobiIdmPlugin(getApplicationContext());
        return idm.login(owner, username, password);
    }

    @Override
    public String getSignInDescription()
    {
        return "";
    }

    @Override
    public boolean shouldShowForgotPasswordLink()
    {
        return true;
    }
}
