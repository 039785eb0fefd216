/*
 * Hosts a single swappable fragment and forwards key, search, alert, intent and visibility events
 * to it; that fragment gets each event first, and the activity's default handling runs only when
 * it declines. It starts with a splash fragment, and only when it is the task root or was opened
 * with the logging-out extra. Two paths lead to routeAfterLogin: the login listener registered in
 * onCreate (not on TV) and a refresh that finds the user logged in. routeAfterLogin opens either
 * the parsed deep link or the home URL, then finishes this activity. On TV, refresh can instead
 * show a controller fragment loaded by class name.
 */
package com.symerex.client.connect.mobile

import android.content.ComponentCallbacks2
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.Menu
import com.facebook.drawee.backends.pipeline.Fresco
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.event.EventConstants
import com.symerex.client.connect.core.login.LoginListener
import com.symerex.client.connect.core.login.LoginStatus
import com.symerex.client.connect.mobile.profile.ProfileActivity
import com.quadro.tv.platform.R
import app.alert.BaseAlert
import app.analytics.RemoteLogHub
import app.base.BaseFragment as ActivityDelegateFragment
import app.base.AppStrings
import app.base.BaseActivity2
import app.base.Refreshable
import app.content.ContentListener
import content.resolve.DeepLinkParser
import app.deeplink2.ActivityLauncher
import app.deeplink2.DeepLinkUrls
import app.di.AppComponent
import app.landing.SplashFragment
import app.session.SessionManager

class MainShellActivity : BaseActivity2(), Refreshable, ContentListener {

    private val tag2 = MainShellActivity::class.java.simpleName
    private val deepLinkHelper = DeepLinkParser()

    private var delegate: ActivityDelegateFragment? = null
    private val loginListener = LoginStateListener()
    /**
     * Set from the "isUserLoggingOut" intent extra in onCreate and cleared in onPause, so it only
     * holds during the first start-up pass.
     */
    var loggingOut = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(null)
        loggingOut = intent.getBooleanExtra("isUserLoggingOut", false)
        val isTaskRoot = this.isTaskRoot
        RemoteLogHub.getInstance().log(tag2, EventConstants.LogLevel.DEBUG, "MainShellActivity Startup. isTaskRoot? " + isTaskRoot)

        // A second copy of this activity in an existing task closes itself, unless a logout
        // explicitly asked for it.
        if (isTaskRoot || loggingOut) {

            if (!AppManager.isTv()) {
                val component = AppManager.component as AppComponent.RestClientComponent
                // Paired with the unregister call in onDestroy, so routing stops once the activity
                // is gone.
                component.loginController.registerListener(loginListener)
            }

            setContentView(R.layout.activity_main_shell)

            showDelegate(SplashFragment())

        } else {
            // If we're not the task root, we probably have 2 activities in this task
            // Don't start another one.
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (!AppManager.isTv()) {
            val component = AppManager.component as AppComponent.RestClientComponent
            component.loginController.unregisterListener(loginListener)
        }
    }

    override fun onCreatePanelMenu(featureId: Int, menu: Menu): Boolean = false

    override fun onResumeFragments() {
        super.onResumeFragments()
        // Setup runs on every fragment resume, not only the first, so the delegate must tolerate
        // repeated calls.
        delegate?.onSetup()
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        RemoteLogHub.getInstance().log(tag2, EventConstants.LogLevel.DEBUG, "MainShellActivity - onRestoreInstanceState")
    }

    override fun onUserInteraction() {
        super.onUserInteraction()
        delegate?.onVisible()
    }

    override fun onVisibleBehindCanceled() {
        super.onVisibleBehindCanceled()
        delegate?.onHidden()
    }

    // ====================================================================================================
    // ACTIVITY METHODS
    // ====================================================================================================

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        // Store this intent as the latest intent for the activity
        setIntent(intent)

        // Notify the current fragment that we've started with a new intent
        delegate?.handleIntent(intent)
    }

    /**
     * commit() only schedules the replace, so delegate points at the new fragment before it is
     * attached; the isAdded check in onAlert can fail right after this call.
     */
    private fun showDelegate(fragment: ActivityDelegateFragment) {
        supportFragmentManager
                .beginTransaction()
                .replace(R.id.main_fragment_container, fragment)
                .commit()
        delegate = fragment
    }

    override fun onPause() {
        super.onPause()
        loggingOut = false
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // Only these five trim levels clear Fresco's in-memory image caches; other levels such as
        // UI_HIDDEN leave them intact.
        if (level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW ||
                level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE ||
                level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL ||
                level == ComponentCallbacks2.TRIM_MEMORY_MODERATE ||
                level == ComponentCallbacks2.TRIM_MEMORY_COMPLETE
        ) {
            val instance = Fresco.getImagePipeline()
            instance.clearMemoryCaches()
        }
    }

    // ====================================================================================================
    // KEY EVENTS
    // ====================================================================================================

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The elvis binds tighter than ||, so this reads (delegate result or false) || super, and
        // super runs only when the delegate is null or returns false; the same holds for the
        // key-up, long-press and search handlers below.
        return delegate?.handleKeyCode(keyCode, event) ?: false || super.onKeyDown(keyCode, event)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        return delegate?.handleKeyUp(keyCode, event) ?: false || super.onKeyUp(keyCode, event)
    }

    override fun onKeyLongPress(keyCode: Int, event: KeyEvent): Boolean {
        return delegate?.handleKeyLongPress(keyCode, event) ?: false || super.onKeyLongPress(keyCode, event)
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // A true from the delegate consumes the event before normal view dispatch, so it also
        // blocks the onKeyDown and onKeyUp handlers above.
        return if (delegate?.handleKeyEvent(event) ?: false) true else super.dispatchKeyEvent(event)
    }

    override fun onSearchRequested(): Boolean {
        return delegate?.isHandlingSearch ?: false || super.onSearchRequested()
    }

    override fun onBackPressed() {
        // On TV, back presses are swallowed here, though onKeyDown and dispatchKeyEvent still let
        // the delegate see the key.
        if (!AppManager.isTv()) {
            // Allow user to navigate through backstack
            super.onBackPressed()
        } else {
            // Do nothing
        }
    }

    override fun onAlert(alert: BaseAlert) {
        // Allow fragment to handle it. If not, we'll pass it along to the superclass
        if (delegate?.isAdded == true && delegate?.handleAlert(alert) ?: false) {
            // Fragment handled it
        } else {
            // Fragment didn't handle it
            super.onAlert(alert)
        }
    }

    override fun refresh() {
        // Posting to the main looper lets refresh be called from any thread, since it changes
        // fragments and starts activities.
        Handler(this.mainLooper).post {
            var delegateFragment: ActivityDelegateFragment? = null
            if (AppManager.isTv()) {
                // Create fragment for TV if it's implemented for this portal
                delegateFragment = createDelegate(this) // returns null if not implemented for this portal
            }

            // On mobile, and on TV without a controller fragment, the route depends only on the
            // current login status.
            if (delegateFragment != null) {
                showDelegate(delegateFragment)
            } else {
                val component = AppManager.component as AppComponent.RestClientComponent
                val status = component.loginController.loginStatus
                if (status === LoginStatus.LoggedIn) {
                    // Don't route away while the profile screen is showing
                    if (AppManager.getCurrentActivity() is ProfileActivity) {
                        return@post
                    }
                    routeAfterLogin(this)
                }
            }
        }
    }

    /**
     * Inner so that it can hand the owning activity to routeAfterLogin, which finishes it.
     */
    private inner class LoginStateListener : LoginListener {
        override fun onLoggedIn() {
            routeAfterLogin(this@MainShellActivity)
        }
    }

    companion object {
        /**
         * Kept in the companion, so it outlives the activity and is shared across its instances
         * for the whole process.
         */
        private var lastSessionId = ""

        private fun routeAfterLogin(activity: MainShellActivity) {
            val sessionManager = SessionManager.getInstance()
            val newSessionId = sessionManager.getSessionId()

            // If the session ID changed, indicate initial starting app launch for new session
            val newSession = lastSessionId != newSessionId
            lastSessionId = newSessionId

            // If we're going to a deeplink, launch an activity now
            val deeplinkUrl = activity.intent?.let { activity.deepLinkHelper.parseDeepLink(it) }
            val isDeepLinkForLMAO: Boolean = deeplinkUrl!= null
                    && !deeplinkUrl.toString().contains(activity.getString(AppStrings.lmao_launch_target_app))
            // Dispatch the deeplink unless it points at the launch target app
            if (isDeepLinkForLMAO) {
                val deeplinkUrl = activity.intent?.let { activity.deepLinkHelper.parseDeepLink(it) }
                RemoteLogHub.getInstance().logDebug(activity.deepLinkHelper.tag, "Dispatch deeplink for Mobile")
                val deeplinkIntent = Intent(Intent.ACTION_VIEW, deeplinkUrl)
                // Checking resolveActivity first means an unmatched link is only logged, not
                // launched.
                if (deeplinkIntent.resolveActivity(activity.packageManager) != null) {
                    ActivityLauncher.startIntentForResult(activity, deeplinkIntent, 0)
                } else {
                    RemoteLogHub.getInstance().log(activity.deepLinkHelper.tag, EventConstants.LogLevel.ERROR,
                            "Failed to find activity for mobile deeplink: " + deeplinkUrl)
                }
            } else { // No deeplink to dispatch, just launch the home screen
                ActivityLauncher.startUriForResult(activity, DeepLinkUrls.homeUrl(), null, -1, Intent()
                        .putExtra("allow_app_launch", true)
                        .putExtra("starting_for_new_session", newSession))
            }
            // Runs on every branch, including a failed dispatch, so the shell never stays behind
            // the screen it opened.
            activity.finish()
        }

        fun createDelegate(activity: MainShellActivity): ActivityDelegateFragment? {
            var delegate: ActivityDelegateFragment? = null

            try {
                // Load the TV controller fragment by class name; it may not exist in this build
                val className = "app.animation.TvControllerFragment"
                // Any failure, such as a missing class, a constructor error or a failed cast, is
                // logged, and null is returned so that refresh falls back to login routing.
                val newInstance = Class.forName(className).newInstance()
                delegate = newInstance as ActivityDelegateFragment
            } catch (e: Exception) {
                RemoteLogHub.getInstance().log(activity.tag2, EventConstants.LogLevel.DEBUG,
                        "Failed to find tv controller class with exception $e")
            }

            return delegate
        }
    }

    override fun logScreenView() {
        // Intentionally empty
    }
}
