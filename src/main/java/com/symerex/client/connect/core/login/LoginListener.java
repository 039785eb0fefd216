package com.symerex.client.connect.core.login;

/**
 * Told by LoginController when the login status settles on logged in or logged out. Both
 * callbacks run on the controller's callback handler (the main thread by default); a listener
 * overrides only the ones it needs.
 */
public interface LoginListener {

    default void onLoggedIn() {
        app.login.LoginListenerDefaults.onLoggedIn(this);
    }

    default void onLoggedOut() {
        app.login.LoginListenerDefaults.onLoggedOut(this);
    }
}
