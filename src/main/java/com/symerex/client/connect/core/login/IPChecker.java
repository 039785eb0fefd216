/*
 * Re-checks the login IP address whenever the network connects, and reloads profiles when the
 * AuthController reports a refreshed access token. enable registers two listener objects, one in
 * the NetworkManager's listener list and one with the AuthController, and disable removes those
 * same instances. The mEnabled flag makes both calls idempotent and keeps the two registrations in
 * step. On a network connection the listener calls verifyIp, which runs the AuthController's
 * IP-based token refresh on the io scheduler.
 */
package com.symerex.client.connect.core.login;

import rx.Completable;

import com.symerex.client.auth.AuthController;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.util.NetworkManager;
import com.symerex.client.util.NetworkUtil;

import app.auth.RefreshResult;
import app.auth.refresh.RefreshHelper;
import app.auth.refresh.TokenRefreshListener;
import app.base.AppStrings;
import app.analytics.RemoteLogHub;
import app.di.AppComponent;
import app.settings.AppConfigOverrides;

import rx.schedulers.Schedulers;

/*
 * A class that consolidates all the code that checks the IP for login.
 */
public class IPChecker {
    public static final String TAG = IPChecker.class.getSimpleName();
    public final AuthController mAuthController;
    public final NetworkManager mNetworkManager;
    /**
     * Both listeners are created once per IPChecker, so disable removes the exact instances that
     * enable added.
     */
    public final NetworkManager.NetworkListener mNetworkChangeListener = new NetworkChangeListener();
    public final TokenRefreshListener mLoginListener = new AccessTokenChangeListener();
    public boolean mEnabled = false;

    public IPChecker(AuthController authController, NetworkManager networkManager) {
        mAuthController = authController;
        mNetworkManager = networkManager;
    }

    /*
     * Checks the IP on the io scheduler
     */
    public Completable verifyIp() {

        // The refresh call blocks, so it runs inside the emitter on Schedulers.io; an interruption
        // is passed on as an error, and nothing runs until the Completable is subscribed.
        return Completable.fromEmitter(emitter_ -> {
            try {
                mAuthController.refreshAccessTokenForCurrentIpAddress();
                emitter_.onCompleted();
            } catch (InterruptedException e) {
                emitter_.onError(e);
            }
        }).subscribeOn(Schedulers.io());
    }

    /*
     * Enables IP checking on network changes and token refreshes
     */
    public void enable() {
        // Registration is skipped when already enabled or when the override that disables network
        // change notifications is explicitly TRUE; a null or false override lets it proceed.
        if (!mEnabled && !Boolean.TRUE.equals(AppConfigOverrides.getBooleanOverride(AppStrings.pref_config_disable_network_manager_network_change_notification))) {
            mNetworkManager.networkListeners.add(mNetworkChangeListener);
            RemoteLogHub.getInstance().lazylog(TAG, EventConstants.LogLevel.INFO, "enable: registering token status listener");
            mAuthController.addTokenStatusListener(mLoginListener);
            mEnabled = true;
        }
    }

    /*
     * Disables IP checking
     */
    public void disable() {
        // Does nothing unless enable actually registered the listeners.
        if (mEnabled) {
            mNetworkManager.networkListeners.remove(mNetworkChangeListener);
            RemoteLogHub.getInstance().lazylog(TAG, EventConstants.LogLevel.INFO, "disable: unregistering token status listener");
            mAuthController.removeTokenStatusListener(mLoginListener);
            mEnabled = false;
        }
    }

    /*
     * Calls AuthController's ip check routine if we detect a change to the network state
     */
    public class NetworkChangeListener implements NetworkManager.NetworkListener {
        private NetworkChangeListener() {}

        @Override
        public void onNetworkConnected ( NetworkUtil.NetworkState networkInfo ) {
            RemoteLogHub.getInstance().lazylog(TAG, EventConstants.LogLevel.INFO, "network change detected.  Verifying IP");
            // onErrorComplete turns any failure into completion, so a failed IP check is not
            // reported from here.
            verifyIp().onErrorComplete().subscribe();
        }

        @Override
        public void onNetworkDisconnected () {

        }
    }

    /*
     * Reloads profiles when the AuthController gets a new access token
     */
    public class AccessTokenChangeListener implements TokenRefreshListener {
        private AccessTokenChangeListener() {}

        @Override
        public void onTokenRefreshed ( RefreshResult result ) {

            RemoteLogHub.getInstance().logDebug(TAG, "IPChecker - onTokenRefreshed: reloading profiles");
            // Requires AppManager.component to be a RestClientComponent; otherwise the cast throws
            // ClassCastException.
            AppComponent.RestClientComponent restClientComponent = (AppComponent.RestClientComponent) AppManager.component;
            restClientComponent.getProfileManager().loadProfilesCompletable().onErrorComplete().subscribe();

        }

        @Override
        public void onTokenRefreshFailed (RefreshResult result) {
            RefreshHelper.validateRefreshResult(this, result);
        }

    }

};
