/*
 * Drives Login with Amazon authorization through an integer state: 0 at first, 1 while waiting, 2
 * during a silent getToken call, 3 during an interactive authorize call, and 4 once an access
 * token is held. handleActivityStart moves 0 to 1 and, after 10 s in state 1, to 2. The getToken
 * and authorize listeners move to 4 on success, and failures go through scheduleRetry, which posts
 * RequestContextCreationRunner after a growing delay until it re-creates the RequestContext and
 * calls doLogin. Reaching state 4 starts the event thread once and posts discovery, while a
 * background thread refreshes tokens older than an hour through refreshAccessToken.
 */
package com.amazon.alexa.vsk.clientlib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.Listener;
import com.amazon.identity.auth.device.api.authorization.AuthCancellation;
import com.amazon.identity.auth.device.api.authorization.AuthorizationManager;
import com.amazon.identity.auth.device.api.authorization.AuthorizeListener;
import com.amazon.identity.auth.device.api.authorization.AuthorizeRequest;
import com.amazon.identity.auth.device.api.authorization.AuthorizeResult;
import com.amazon.identity.auth.device.api.authorization.Scope;
import com.amazon.identity.auth.device.api.authorization.ScopeFactory;
import com.amazon.identity.auth.device.api.workflow.RequestContext;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

import common.logging.ClientLog;

public final class AlexaClientAuthManager implements AlexaClientManager.AuthManager {
    /**
     * The listeners and runner are static and reassigned by every constructor, so callbacks and
     * retries act on the most recently constructed manager.
     */
    public static LwaGetTokenListener getTokenListener;
    public static LwaLoginListener loginListener;
    public static LwaRefreshTokenListener refreshTokenListener;
    public static RequestContextCreationRunner requestContextRunner;
    /**
     * Consecutive failures shared by all retry paths; scheduleRetry raises it, and entering state
     * 4 or a refresh success resets it to 0.
     */
    public static int failureCount = 0;
    /**
     * True while a delayed RequestContext re-creation is queued; it stops scheduleRetry from
     * queuing another, makes refreshAccessToken return false, and clearing it turns a queued run
     * into a no-op.
     */
    public static AtomicBoolean registrationPending = new AtomicBoolean(false);
    public long stateChangeTime = 0;
    public long tokenRefreshTime = 0;
    /**
     * Written by setState, except for the 0 to 1 step in handleActivityStart, which leaves
     * stateChangeTime unchanged.
     */
    public int state = 0;
    public AlexaClientAuthMockLWAService mockLwaService = new AlexaClientAuthMockLWAService();
    public String accessToken = null;
    public RequestContext requestContext = null;
    /**
     * One fair permit that refreshAccessToken takes before requesting a token and then tries to
     * take again, so the second acquire blocks until the refresh listener releases the first
     * permit in onSuccess or onError.
     */
    public Semaphore tokenLock = new Semaphore(1, true);

    public static class LwaGetTokenListener implements Listener {
        public AlexaClientAuthManager authManager;

        public LwaGetTokenListener(AlexaClientAuthManager owner) {
            this.authManager = owner;
        }

        @Override // com.amazon.identity.auth.device.api.Listener
        public void onError(Object response) {
            AuthError error = (AuthError) response;
            ClientLog.debug("AlexaClientAuthManager", new StringBuilder("LWA#getToken() error").append(error.toString()).toString());
            // A getToken error leaves the state at 2; recovery goes only through the scheduled
            // RequestContext runner.
            RequestContextCreationRunner.scheduleRetry();
        }

        @Override // com.amazon.identity.auth.device.api.Listener
        public void onSuccess(Object response) {
            AuthorizeResult result = (AuthorizeResult) response;
            // A successful call that carries no token counts as a failure and schedules a retry
            // instead of entering state 4.
            if (result.getAccessToken() != null) {
                this.authManager.tokenRefreshTime = SystemClock.elapsedRealtime();
                AlexaClientAuthManager alexaClientAuthManager = this.authManager;
                alexaClientAuthManager.accessToken = result.getAccessToken();
                ClientLog.debug("AlexaClientAuthManager", "LWA#getToken() success");
                this.authManager.setState(4);
                return;
            }
            ClientLog.debug("AlexaClientAuthManager", "LWA#getToken() failed");
            RequestContextCreationRunner.scheduleRetry();
        }
    }

    public static class LwaLoginListener extends AuthorizeListener {
        public AlexaClientAuthManager authManager;

        public LwaLoginListener(AlexaClientAuthManager owner) {
            this.authManager = owner;
        }

        @Override // com.amazon.identity.auth.device.api.authorization.AuthorizeListener
        public void onCancel(AuthCancellation response) {
            ClientLog.debug("AlexaClientAuthManager", "LWA#authorize() canceled");
            // Cancelling returns to state 1 without a retry; handleActivityStart tries getToken
            // again on a later activity start once 10 s have passed since this change.
            this.authManager.setState(1);
        }

        @Override // com.amazon.identity.auth.device.api.authorization.AuthorizeListener
        public void onError(AuthError response) {
            ClientLog.debug("AlexaClientAuthManager", new StringBuilder("LWA#authorize() error").append(response.toString()).toString());
            this.authManager.setState(1);
            // Unlike a cancel, an error also queues a re-creation of the RequestContext, which
            // ends in another authorize call.
            RequestContextCreationRunner.scheduleRetry();
        }

        @Override // com.amazon.identity.auth.device.api.authorization.AuthorizeListener
        public void onSuccess(AuthorizeResult response) {
            String accessToken = response.getAccessToken();
            this.authManager.accessToken = accessToken;
            ClientLog.debug("AlexaClientAuthManager", "LWA#authorize() success");
            this.authManager.tokenRefreshTime = SystemClock.elapsedRealtime();
            this.authManager.setState(4);
        }
    }

    public static class LwaRefreshTokenListener implements Listener {
        public AlexaClientAuthManager authManager;

        public LwaRefreshTokenListener(AlexaClientAuthManager owner) {
            this.authManager = owner;
        }

        @Override // com.amazon.identity.auth.device.api.Listener
        public void onError(Object response) {
            AuthError error = (AuthError) response;
            ClientLog.error("AlexaClientAuthManager", new StringBuilder("LWA access token refresh failed: ").append(error.toString()).toString());
            RequestContextCreationRunner.scheduleRetry();
            // The permit is released in every outcome; without this the second acquire in
            // refreshAccessToken would wait forever.
            this.authManager.tokenLock.release();
        }

        @Override // com.amazon.identity.auth.device.api.Listener
        public void onSuccess(Object response) {
            AuthorizeResult result = (AuthorizeResult) response;
            String accessToken = result.getAccessToken();
            // An empty token leaves tokenRefreshTime untouched, so the refresher still sees the
            // token as old and tries again after its 50 s pause; the failure counter is still
            // reset below.
            if (TextUtils.isEmpty(accessToken)) {
                ClientLog.error("AlexaClientAuthManager", "Error while refreshing access token!");
            } else if (this.authManager.accessToken.equals(accessToken)) {
                this.authManager.tokenRefreshTime = SystemClock.elapsedRealtime();
                ClientLog.debug("AlexaClientAuthManager", "Access token refreshed: No changes!");
            } else {
                AlexaClientAuthManager alexaClientAuthManager = this.authManager;
                alexaClientAuthManager.accessToken = accessToken;
                alexaClientAuthManager.tokenRefreshTime = SystemClock.elapsedRealtime();
                ClientLog.debug("AlexaClientAuthManager", "Access Token refresh success");
            }
            // Every success response, even one with an empty token, resets the retry counter and
            // the pending flag.
            AlexaClientAuthManager.failureCount = 0;
            AlexaClientAuthManager.registrationPending.set(false);
            this.authManager.tokenLock.release();
        }
    }

    public static class RequestContextCreationRunner implements Runnable {
        public AlexaClientAuthManager authManager;

        public RequestContextCreationRunner(AlexaClientAuthManager owner) {
            this.authManager = owner;
        }

        /**
         * Raises the shared failure count and, below 5, queues the runner with a linear back-off:
         * failures 1 to 4 wait 10, 20, 30 and 40 s. At 5 or more it only logs, so nothing is
         * scheduled again until setState(4) or a refresh success resets the count.
         */
        public static void scheduleRetry() {
            int i = AlexaClientAuthManager.failureCount + 1;
            AlexaClientAuthManager.failureCount = i;
            if (i >= 5) {
                ClientLog.error("AlexaClientAuthManager", "LWA authentication failed. Voice service will not be available!");
            } else if (!AlexaClientAuthManager.registrationPending.get()) {
                // A second failure while a runner is already queued still raises the count but
                // queues nothing new.
                AlexaClientAuthManager.registrationPending.set(true);
                long delay = AlexaClientAuthManager.failureCount * 10000L;
                ClientLog.error("AlexaClientAuthManager", new StringBuilder("Register LWA authentication after ").append(delay / 1000).append(" seconds").toString());
                AlexaClientEventManager.handler.postDelayed(AlexaClientAuthManager.requestContextRunner, delay);
            }
        }

        @Override // java.lang.Runnable
        public void run() {
            // A run whose pending flag was cleared in the meantime, for instance by reaching state
            // 4, does nothing.
            if (!AlexaClientAuthManager.registrationPending.get()) {
                ClientLog.error("AlexaClientAuthManager", "RequestContext creation is cancelled.");
            } else if (!this.authManager.createRequestContext()) {
                ClientLog.error("AlexaClientAuthManager", "Can't create RequestContext for LWA since there's no Main Activity yet.\nWaiting until MainActivity recreated!");
                // Without a context the runner polls every 3 s, keeping the pending flag set and
                // leaving the failure count unchanged.
                AlexaClientEventManager.handler.postDelayed(AlexaClientAuthManager.requestContextRunner, 3000);
            } else {
                AlexaClientAuthManager.registrationPending.set(false);
                ClientLog.debug("AlexaClientAuthManager", "RequestContext re-created.");
                // The result of the authorize call arrives at the loginListener registered in
                // createRequestContext.
                this.authManager.setState(3);
                this.authManager.doLogin();
            }
        }
    }

    public static class LwaTokenAutoRefresherTask extends Thread {
        public AlexaClientAuthManager authManager;

        public LwaTokenAutoRefresherTask(AlexaClientAuthManager owner) {
            this.authManager = owner;
        }

        @Override // java.lang.Thread, java.lang.Runnable
        public void run() {
            while (true) {
                try {
                    // The loop never ends; an interrupt only shortens the current sleep.
                    Thread.sleep(5000L);
                } catch (InterruptedException e) {
                }
                boolean stateIsAuthorized = this.authManager.state == 4;
                // A token counts as expired once 3600000 ms (one hour) have passed since
                // tokenRefreshTime on the elapsedRealtime clock, which keeps counting through deep
                // sleep.
                if (stateIsAuthorized && SystemClock.elapsedRealtime() - this.authManager.tokenRefreshTime >= 3600000) {
                    ClientLog.debug("AlexaClientAuthManager", "Access Token is expired. Try to refresh it in background.");
                    // refreshAccessToken blocks this thread until the refresh listener answers.
                    this.authManager.refreshAccessToken();
                    try {
                        // Extra 50 s pause after each refresh attempt, so a refresh that keeps
                        // failing is retried about every 55 s rather than every 5 s.
                        Thread.sleep(50000L);
                    } catch (InterruptedException e2) {
                    }
                }
            }
        }
    }

    public AlexaClientAuthManager() {
        // Every instance overwrites the static listeners and starts its own refresher thread.
        loginListener = new LwaLoginListener(this);
        getTokenListener = new LwaGetTokenListener(this);
        refreshTokenListener = new LwaRefreshTokenListener(this);
        requestContextRunner = new RequestContextCreationRunner(this);
        new LwaTokenAutoRefresherTask(this).start();
    }

    public final boolean createRequestContext() {
        // Returns false only when the manager has no context yet; RequestContextCreationRunner
        // relies on that to keep polling.
        Context activity = AlexaClientManager.getInstance().context;
        if (activity == null) {
            return false;
        }
        // The RequestContext is created once and reused; later calls just return true.
        if (this.requestContext == null) {
            ClientLog.debug("AlexaClientAuthManager", "LWA requestContext created!");
            Context appContext = AlexaClientManager.AlexaClientManagerHolder.instance.context;
            // Picks the most specific RequestContext.create overload for the context's runtime
            // type, testing FragmentActivity before Activity because a FragmentActivity is also an
            // Activity.
            if (appContext instanceof FragmentActivity) {
                FragmentActivity fragmentActivity = (FragmentActivity) appContext;
                this.requestContext = RequestContext.create(fragmentActivity);
            } else if (appContext instanceof Activity) {
                Activity plainActivity = (Activity) appContext;
                this.requestContext = RequestContext.create(plainActivity);
            } else {
                this.requestContext = RequestContext.create(appContext);
            }
            // Registering the login listener here routes the results of doLogin's authorize call
            // to LwaLoginListener.
            this.requestContext.registerListener(loginListener);
        }
        return true;
    }

    public final void doLogin() {
        ClientLog.debug("AlexaClientAuthManager", "doLogin");
        // Relies on requestContext already existing; the runner calls this only after
        // createRequestContext returns true.
        Scope[] scopes = buildScopes();
        RequestContext rc = this.requestContext;
        ClientLog.debug(AlexaClientAuthMockLWAService.TAG, "LWA Authentication: call Authorize...");
        AuthorizeRequest.Builder builder = new AuthorizeRequest.Builder(rc);
        builder.addScopes(scopes);
        // No user data is returned, and no progress is shown.
        builder.shouldReturnUserData(false);
        builder.showProgress(false);
        AuthorizationManager.authorize(builder.build());
    }

    public final void setState(int newState) {
        this.state = newState;
        this.stateChangeTime = SystemClock.elapsedRealtime();
        // Clearing the retry bookkeeping means a later failure starts the back-off at 10 s again.
        if (this.state == 4) {
            failureCount = 0;
            registrationPending.set(false);
            AlexaClientEventManager eventManager = (AlexaClientEventManager) AlexaClientManager.getInstance().eventManager;
            // The event thread is started only once
            if (!AlexaClientEventManager.initialized.getAndSet(true)) {
                new Thread(eventManager).start();
            }
            // Posted on every entry into state 4, including after each re-login.
            AlexaClientEventManager.postDiscoveryEvent();
        }
    }

    public final Scope[] buildScopes() {
        return new Scope[]{ScopeFactory.scopeNamed("alexa::async_event:write"), ScopeFactory.scopeNamed("alexa::skill:proactive_enablement")};
    }

    @Override // com.amazon.alexa.vsk.clientlib.AlexaClientManager.AuthManager
    public void handleActivityStart(Activity activity) {
        // The 0 to 1 step sets state directly, so stateChangeTime keeps its old value; on the
        // first start that is 0, so the 10 s check below passes at once, unless the device has
        // been up for less than 10 s, and getToken runs in the same call.
        if (this.state == 0 && this.state == 0) {
            ClientLog.debug("AlexaClientAuthManager", "onCreate");
            // A false result is ignored; the state still moves to 1.
            createRequestContext();
            this.state = 1;
        }
        // Moving to state 2 before the call keeps later activity starts from issuing another
        // getToken while one is outstanding.
        if (this.state == 1 && SystemClock.elapsedRealtime() - this.stateChangeTime >= 10000) {
            ClientLog.debug("AlexaClientAuthManager", "onStart");
            Context appContext = AlexaClientManager.getInstance().context;
            Scope[] scopes = buildScopes();
            setState(2);
            LwaGetTokenListener listener = getTokenListener;
            AuthorizationManager.getToken(appContext, scopes, listener);
        }
    }

    @Override // com.amazon.alexa.vsk.clientlib.AlexaClientManager.AuthManager
    public synchronized boolean refreshAccessToken() {
        // Returns false without doing anything while a re-creation is queued or the state is not
        // 4.
        if (!registrationPending.get() && this.state == 4) {
            try {
                this.tokenLock.acquire();
            } catch (InterruptedException e) {
            }
            Scope[] scopes = buildScopes();
            Context appContext = AlexaClientManager.getInstance().context;
            ClientLog.debug("AlexaClientAuthManager", "Try to refresh the LWA access token.");
            LwaRefreshTokenListener listener = refreshTokenListener;
            AuthorizationManager.getToken(appContext, scopes, listener);
            try {
                // Blocks until LwaRefreshTokenListener releases the permit; because the method is
                // synchronized, a second caller cannot start an overlapping refresh meanwhile.
                this.tokenLock.acquire();
                return true;
            } catch (InterruptedException e2) {
                return true;
            } finally {
                this.tokenLock.release();
            }
        } else {
            return false;
        }
    }
}
