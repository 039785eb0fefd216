/*
 * Runs a username and password sign-in screen whose optional views are shown or hidden by feature
 * flags and by whether a login has happened before. UserLoginTask calls the subclass's login() on
 * a background thread and turns failures into a LoginError. onPostExecute then either emits an
 * AuthenticateResult into mAuthSubscriber or reports straight to onError. loginWithAuth consumes
 * such results on the main thread; on success, finishRestOfLogin registers loginSequenceListener
 * and an alert listener, then broadcasts the validated credentials, and the listener later
 * finishes the activity or resets the form. changeProvider reruns the provider-selection startup
 * tasks, and the wifi helpers ask the user to turn wifi off before retrying over mobile data.
 */
package com.symerex.client.connect.mobile.login;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.symerex.client.auth.AuthErrorResponse;
import com.symerex.client.auth.AuthenticationException;
import com.symerex.client.auth.data.AuthenticationInfo;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.featureflags.FeatureFlags;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.log.event.auth.AuthSignInEvent;
import com.symerex.client.connect.core.log.event.payload.AuthPlatform;
import com.symerex.client.connect.core.log.event.payload.AuthService;
import com.symerex.client.connect.core.log.remotelogging.RemoteLoggingManager;
import com.symerex.client.connect.core.login.LoginController;
import com.symerex.client.connect.core.login.LoginListener;
import com.symerex.client.connect.core.login.MobiAuthErrorAlertGenerator;
import com.symerex.client.connect.core.ui.AnimatedButton;
import com.symerex.client.connect.core.ui.alert.ErrorType;
import com.symerex.client.connect.core.util.ImmutableMap;
import com.symerex.client.rest.MobiErrorException;
import com.symerex.client.util.NetworkUtil;
import com.quadro.tv.platform.R;

import app.base.AppStrings;
import app.base.BaseActivity;
import d.a.a.a.b.analytics.Analytics;
import app.content.AppUtils;
import app.content.Preferences;
import app.content.dictionary.Dictionary;
import app.di.AppComponent;
import app.di.ListenerMarker;
import d.a.a.a.b.di.scheduler.ActivityNavigator;
import app.error.code.ErrorDisplayInfo;
import app.analytics.RemoteLogHub;
import app.task.sequence.ContextTask;
import app.task.sequence.TaskSequence.SequenceBuilder;
import app.task.sequence.builder.DefaultSequenceBuilder;
import app.startup.tasks.ClientConfigTask;
import app.startup.tasks.DictionaryLoadTask;
import app.startup.tasks.RemoteLoggingTask;
import app.alert.AlertManager;
import app.alert.AlertShownListener;
import app.alert.BaseAlert;
import app.alert.ErrorAlert;
import app.alert.SimpleAlert;
import app.vid.settings.VidInfoManager;
import app.vid.settings.VidSelectionTask;
import app.deeplink2.DeepLinkUrls;
import app.playback.options.TabsHelper;
import app.track.model.StringUtils;

import java.io.IOException;

import okhttp3.OkHttpClient;

import rx.CompletableSubscriber;
import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * A login screen that offers login via email/password.
 */
public abstract class AbstractLoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Sent locally by finishRestOfLogin, with the AuthenticationInfo under EXTRA_AUTH_INFO, once
     * credentials pass; the activity then waits for loginSequenceListener to hear the outcome.
     */
    public static final String ACTION_USER_CREDENTIALS_VALIDATED = "symerex.intent.action.CREDENTIALS_VALIDATED";
    /**
     * Sent locally from onDestroy whenever this screen is destroyed, whether or not login
     * succeeded.
     */
    public static final String ACTION_LOGIN_SCREEN_DISMISSED = "symerex.intent.action.LOGIN_SCREEN_CANCELLED";
    public static final String EXTRA_AUTH_INFO = "symerex.intent.extra.AUTH_INFO";

    public static final String TAG = "LoginActivity";
    public static final int HIDE_KEYBOARD = 0;


    /**
     * Dictionary keys for localized change-provider text: the info message, the button text on TV,
     * and the button text on other devices.
     */
    public static final String CHANGE_PROVIDER_MESSAGE_KEY = "change_provider_msg";
    public static final String CHANGE_PROVIDER_BTN_TXT_KEY = "change_provider_txt";
    public static final String CHANGE_PROVIDER_BTN_MOB_TXT_KEY = "change_provider_mobile_txt";

    /**
     * Receives the results that UserLoginTask.onPostExecute emits and that switchToMobileNetwork
     * reports; it must be assigned before a task finishes, because onPostExecute reads it on both
     * the success and network-error paths.
     */
    public Subscriber<? super AuthenticateResult> mAuthSubscriber;

    /**
     * Cleared to null when the task posts its result or is cancelled.
     */
    public UserLoginTask mAuthTask = null;
    public EditText mUsernameView;
    public EditText mPasswordView;
    public TextView mTxtChangeProviderInfo;
    public Button mChangeProviderBtn;
    public TextView mProviderDisplayName;
    public TextView mLearnMoreTxtView;
    /**
     * Filled in onResume when the learn-more link is shown, and read by onClick when the link is
     * tapped.
     */
    public String mLearnMoreUrl;
    public String mLearnMoreTxt;
    public View mCancelLoginBtn;

    /**
     * Set by loginWithAuth and cleared after a result is handled or in onStop; loginInProgress()
     * reports whether it is non-null.
     */
    public Subscription mAuthenticateSubscription;
    public TextView mForgotPasswordView;

    /**
     * Obtained in the constructor, so AppManager.component must already be a RestClientComponent
     * when the activity is instantiated, or the cast throws ClassCastException.
     */
    public final LoginController loginController;

    /**
     * Separate from loginInProgress(): UserLoginTask's failure paths and onStop clear it, and
     * onKeyUp checks it so the back key cannot start a provider change in the middle of a login.
     */
    public boolean mIsLoginInProgress;

    public AbstractLoginActivity() {
        loginController = ((AppComponent.RestClientComponent) AppManager.component).getLoginController();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Orientation and soft-input mode are set before super.onCreate and setContentView, so the
        // window is created with them already in place.
        TabsHelper.applyOrientation(this);

        if (AppManager.isMobile()) {
            // show the soft keyboard when the screen opens
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
        // The cancel button is optional in the layout; when present it finishes the activity and
        // is visible only if anonymous mode is allowed.
        mCancelLoginBtn = findViewById(R.id.cancel_login);
        if (mCancelLoginBtn != null) {
            mCancelLoginBtn.setOnClickListener(this);
            boolean isAnonymousFlowAllowed = FeatureFlags.getAllowAnonymousMode();
            mCancelLoginBtn.setVisibility(isAnonymousFlowAllowed ? View.VISIBLE : View.GONE);
        }

        final View loginProgressLayoutContainer = findViewById(R.id.login_layout_container);
        if (loginProgressLayoutContainer != null) {
            // Touching the container's background hides the keyboard and consumes the event;
            // touches reported for any other view id are not consumed.
            loginProgressLayoutContainer.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (v.getId() == R.id.login_layout_container) {
                        hideKeyBoard(v);
                        return true;
                    }
                    return false;
                }
            });
        }

        mForgotPasswordView = (TextView) findViewById(R.id.forgot_password);
        if (mForgotPasswordView != null) {
            configureForgotPasswordMsgView();
        }

        mTxtChangeProviderInfo = (TextView) findViewById(R.id.txt_change_provider_info);
        if (mTxtChangeProviderInfo != null) {
            // Shown only with multi-provider support when a login has happened before; the
            // change-provider button below needs the opposite login state, so at most one of the
            // two is ever set up.
            if (FeatureFlags.getEnableMultiVid() && Preferences.getInstance().isLoginHappened()) {
                mTxtChangeProviderInfo.setVisibility(View.VISIBLE);
                mTxtChangeProviderInfo.setText(Dictionary.getInstance().getStringForKey(CHANGE_PROVIDER_MESSAGE_KEY));
            } else {
                mTxtChangeProviderInfo.setVisibility(View.GONE);
            }
        }

        mProviderDisplayName = (TextView) findViewById(R.id.txt_provider_name);

        if (FeatureFlags.getEnableMultiVid() && !Preferences.getInstance().isLoginHappened()) {

            // Unlike the other views, btn_change_provider has no null check, so the layout must
            // contain it whenever this branch runs; TV layouts must supply an AnimatedButton
            // there.
            if (AppManager.isTv()) {
                mChangeProviderBtn = ((AnimatedButton) findViewById(R.id.btn_change_provider));
                mChangeProviderBtn.setText(Dictionary.getInstance().getStringForKey(CHANGE_PROVIDER_BTN_TXT_KEY));
            } else {
                mChangeProviderBtn = (Button) findViewById(R.id.btn_change_provider);
                mChangeProviderBtn.setText(Dictionary.getInstance().getStringForKey(CHANGE_PROVIDER_BTN_MOB_TXT_KEY));
            }

            mChangeProviderBtn.setVisibility(View.VISIBLE);
            mChangeProviderBtn.setOnClickListener(this);
        }
        // Its text, visibility and click handling are filled in by onResume.
        mLearnMoreTxtView = (TextView) findViewById(R.id.learn_more_label_textview);

        // Add observer for dictionary language changed events
        subscribeToDictionaryLanguageChangedObservable();

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.cancel_login:
                finish();
                break;
            case R.id.forgot_password:
                if (shouldForgotPasswordLinkBeClickable()) {
                    String url = Dictionary.getInstance().getString(R.string.forgot_password_url);
                    Uri forgotPasswordUri = Uri.parse("https://" + url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, forgotPasswordUri);
                    try {
                        this.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.ERROR,
                                "Failed to open url with exception " + e.getMessage());
                    }
                } else {
                    // Non-clickable case: the whole forgot-password message is shown in a simple
                    // alert instead of opening a browser.
                    String message = Dictionary.getInstance().getString(R.string.forgot_password_message);
                    SimpleAlert.SimpleAlertBuilder builder = new SimpleAlert.SimpleAlertBuilder();
                    builder.titleId = R.string.forgot_password_title;
                    builder.message = message;
                    SimpleAlert forgotPassword = new SimpleAlert(builder);
                    forgotPassword.show(this);
                }
                break;
            case R.id.btn_change_provider: {
                // commit() writes the cleared selection flag synchronously, before changeProvider
                // starts the selection sequence.
                Preferences preferenceStore = Preferences.getInstance();
                preferenceStore.editor.putBoolean("is_vid_selected", false);
                preferenceStore.editor.commit();
                changeProvider();
                break;
            }
            case R.id.learn_more_label_textview:
                // Uses the URL and label that onResume stored; the listener is only attached after
                // both have been set.
                DeepLinkUrls.openWebView(this, mLearnMoreUrl, mLearnMoreTxt, null, true);
                break;
            default:
                break;
        }
    }

    /**
     * Override this method to provide the custom behavior for when the forgot password string is clicked.
     *
     * @return True if the text can be clicked or false otherwise.
     */
    public boolean shouldForgotPasswordLinkBeClickable() {
        // Default of false gives plain text with no click listener on TV and other devices;
        // subclasses return true to underline the URL and open it on click.
        return false;
    }

    /**
     * Called from onCreate and again on every onResume, so the text follows dictionary updates.
     * The message must contain the URL: for "Visit example.com/reset" with URL
     * "example.com/reset", startSpan is 6 and endSpan is 23. A URL that is missing gives startSpan
     * -1, which setSpan rejects.
     */
    private void configureForgotPasswordMsgView() {
        if (shouldForgotPasswordLinkBeClickable() && !AppManager.isTv()) {
            //Build a spannable to underline the web url
            String forgotPasswordMsg = Dictionary.getInstance().getString(R.string.forgot_password_message);
            String forgotPasswordUrl = Dictionary.getInstance().getString(R.string.forgot_password_url);

            int startSpan = forgotPasswordMsg.indexOf(forgotPasswordUrl);
            int endSpan = startSpan + forgotPasswordUrl.length();

            SpannableString ss = new SpannableString(forgotPasswordMsg);
            UnderlineSpan os = new UnderlineSpan();
            ss.setSpan(os, startSpan, endSpan, 0);
            mForgotPasswordView.setText(ss);
            mForgotPasswordView.setOnClickListener(this);
        } else {
            mForgotPasswordView.setText(Dictionary.getInstance().getString(R.string.forgot_password_message));
        }
    }

    /**
     * Subscribes to the given authentication and handles its result.
     */
    public final void loginWithAuth(Observable<AuthenticateResult> auth) {

        // The authentication work runs on the IO scheduler and the result is handled on the main
        // thread, so UI calls in the handler are allowed. Each result is logged and then routed:
        // SUCCESS continues the login, and every other outcome goes to onError.
        mAuthenticateSubscription = auth.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.INFO, "authenticate result : {}", result.getResult());
                    switch (result.getResult()) {
                        case SUCCESS:
                            // A SUCCESS result must carry auth info; without it the handler throws
                            // instead of continuing the flow.
                            if (result.getAuthInfo() != null) {
                                finishRestOfLogin(result.getAuthInfo());
                            } else {
                                throw new AssertionError("Got a null authInfo even though result was successful");
                            }
                            break;
                        case CANCELLED:
                            onError(result);
                            break;
                        case ERROR:
                            BaseAlert error = result.getError();
                            // The extra log line records the error type and its resolved text,
                            // taken from either the literal message or the message id.
                            RemoteLogHub.getInstance().log("NET003DEBUG", EventConstants.LogLevel.INFO, "error during login: type = {}, message = {}",
                                    result.getError().errorType, error.resolveText(error.message, error.messageId));
                            onError(result);
                            break;
                        default:
                            RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.ERROR, "Unknown authenticate result {}", result.getResult());
                            onError(result);
                    }
                    // Cleared after any result so loginInProgress() turns false; the throwable
                    // path below leaves the subscription set until onStop.
                    mAuthenticateSubscription = null;
                }, t -> {
                    RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.WARN, "Throwable on loginWithAuth : {}", t);
                    RemoteLogHub.getInstance().log("NET003DEBUG", EventConstants.LogLevel.INFO, "error during login: throwable == {}", t);

                    // The alert is built from the throwable itself; dismissing it reports a
                    // cancelled result through onError so subclasses can restore the form.
                    ErrorAlert.ErrorAlertBuilder builder = new ErrorAlert.ErrorAlertBuilder(t);
                    builder.dismissListener2 = errorType -> onError(AuthenticateResult.createCancelledResult());
                    ErrorAlert errorAlert = new ErrorAlert(builder);
                    errorAlert.show(this);
                });
    }

    /**
     * Called on a background thread by UserLoginTask.doInBackground; the returned info becomes the
     * success payload, and AuthenticationException or IOException is turned into a LoginError
     * there.
     */
    public abstract AuthenticationInfo login(OkHttpClient httpClient, String username, String password) throws AuthenticationException, IOException;

    /**
     * Both listeners are registered before the broadcast, so any outcome reported after the
     * credentials go out is observed. A new alert listener replaces the earlier reference each
     * time this runs.
     */
    private void finishRestOfLogin(AuthenticationInfo authInfo) {
        loginController.registerListener(loginSequenceListener);
        globalAlertListener = new LoginFlowAlertListener();
        AlertManager.addListener(globalAlertListener);
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_USER_CREDENTIALS_VALIDATED)
                .putExtra(EXTRA_AUTH_INFO, authInfo));
    }

    /**
     * Each callback unregisters itself, so it handles one outcome per registration. A login marks
     * the first-login preference and finishes the screen; a logout clears the password field and
     * reports a null result through onError.
     */
    public final LoginListener loginSequenceListener = new LoginListener() {
        @Override
        public void onLoggedIn() {
            loginController.unregisterListener(this);
            Analytics.trackExternalAuth("Sign In", "Password");
            RemoteLogHub.getInstance().eventLogger.events.onNext(new AuthSignInEvent(AuthPlatform.SYMEREX, AuthService.SYMEREX_AUTH, true));
            // Setting this flag changes later screens: the change-provider button and the back-key
            // provider switch apply only before the first login.
            if (!Preferences.getInstance().isLoginHappened()) {
                Preferences.getInstance().editor.putBoolean("prefs_key_login_happened", true).commit();
            }
            finish();
        }

        @Override
        public void onLoggedOut() {
            loginController.unregisterListener(this);
            AlertManager.removeListener(globalAlertListener);
            mPasswordView.setText(null);
            onError(null);
        }
    };

    /**
     * Manages info for the current login flow resulting from AlertMessage shown.
     */
    public static class LoginFlowAlertListener implements AlertShownListener {

        public boolean alertShown = false;

        private LoginFlowAlertListener() {}

        @Override
        public void alertShown(AlertDialog alert) {
            alertShown = true;
        }
    }

    public LoginFlowAlertListener globalAlertListener = null;

    /**
     * Call this to determine whether an alert was shown to the user during the login flow.
     * @return  true if an alert was shown, otherwise false.
     */
    public boolean alertWasShown() {
        // Before the first successful credential check there is no listener, so this returns
        // false.
        return globalAlertListener != null && globalAlertListener.alertShown;
    }

    /**
     * The base version only logs. The result can be null, as from onLoggedOut and onCancelled, and
     * the null check keeps the log line working in that case.
     */
    public void onError(AuthenticateResult result) {
        RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.ERROR, "authentication error. result {}", result != null ? result.getResult() : null);
    }

    /**
     * Call this to show UI for an asynchronous login.
     * This should happen at the beginning of a login request.
     * @param show  whether the UI should be shown
     */
    public void showProgressUI(final boolean show) {
        // Showing hides the error text and the sign-in options; hiding only hides the progress
        // layout and does not bring those views back.
        View loginProgressLayout = findViewById(R.id.progress_layout);
        if (loginProgressLayout != null) {
            loginProgressLayout.setVisibility(show ? View.VISIBLE : View.GONE);
            if (show) {
                View statusText = findViewById(R.id.login_error);
                if (statusText != null) {
                    statusText.setVisibility(View.GONE);
                }
                showSigninOptions(false);
            }
        }
    }

    @Override
    public void refreshUI(String languageCode) {

    }

    @Override
    public void logScreenView() {
        // override for mobile activity not implemented
    }

    public abstract void showSigninOptions(boolean show);

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // In anonymous mode back keeps its default handling. Otherwise it is always consumed; for
        // example, with multi-provider on, no earlier login and no login running, it clears the
        // selected provider and reruns provider selection. In every other combination the key does
        // nothing.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (FeatureFlags.getAllowAnonymousMode()) {
                    break;
                } else {
                    if (FeatureFlags.getEnableMultiVid() && !Preferences.getInstance().isLoginHappened() && !mIsLoginInProgress) {
                        Preferences preferenceStore = Preferences.getInstance();
                        preferenceStore.editor.putBoolean("is_vid_selected", false);
                        preferenceStore.editor.commit();
                        changeProvider();
                    }

                    return true;
                }
            default:
                break;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshed on every resume, so a provider picked through changeProvider shows its name
        // when the screen comes back; both views must exist.
        if (mProviderDisplayName != null && mForgotPasswordView != null) {
            mProviderDisplayName.setText(VidInfoManager.getInstance().getDisplayName());
            mProviderDisplayName.setVisibility(FeatureFlags.getEnableMultiVid() ? View.VISIBLE : View.GONE);
            configureForgotPasswordMsgView();
        }

        // Only phones and tablets show the link, and only for a non-empty, valid URL. The
        // {CARRIER_DISPLAY_NAME} placeholder is replaced with the app name, and the whole label is
        // underlined. Once shown, the link is not hidden again on a later resume.
        if (mLearnMoreTxtView != null && (AppManager.isMobile() || AppManager.isTablet())) {
            mLearnMoreUrl = Dictionary.getInstance().getString(R.string.learn_more_about_url);
            if (StringUtils.isNotEmpty(mLearnMoreUrl) && URLUtil.isValidUrl(mLearnMoreUrl)) {
                mLearnMoreTxt = Dictionary.getInstance().getFormattedString(R.string.learn_more_about, ImmutableMap.of("{CARRIER_DISPLAY_NAME}", Dictionary.getInstance().getString(R.string.app_name)));
                SpannableString ss = new SpannableString(mLearnMoreTxt);
                UnderlineSpan os = new UnderlineSpan();
                ss.setSpan(os, 0, ss.length(), 0);
                mLearnMoreTxtView.setText(ss);
                mLearnMoreTxtView.setVisibility(View.VISIBLE);
                mLearnMoreTxtView.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Unsubscribing keeps loginWithAuth's handler from running after the screen is stopped;
        // the progress UI and flag are reset so the form is usable on return.
        if (mAuthenticateSubscription != null) {
            mAuthenticateSubscription.unsubscribe();
            mAuthenticateSubscription = null;
        }

        showProgressUI(false);
        setIsLoginInProgress(false);
    }

    @Override
    public ErrorAlert.ErrorDismissListener getOnErrorListener() {
        return null;
    }

    @Override
    public void onDestroy() {
        // Both listeners are removed here too, covering flows that never reached onLoggedIn or
        // onLoggedOut; globalAlertListener is still null if no credentials were validated.
        super.onDestroy();
        loginController.unregisterListener(loginSequenceListener);
        AlertManager.removeListener(globalAlertListener);

        final Intent loginScreenDismissedIntent = new Intent();
        loginScreenDismissedIntent.setAction(ACTION_LOGIN_SCREEN_DISMISSED);
        LocalBroadcastManager.getInstance(this).sendBroadcast(loginScreenDismissedIntent);
        // Remove observer for dictionary changed events
        unsubscribeToDictionaryLanguageChangedObservable();
    }

    /**
     * Posting to the view's queue lets this be called from UserLoginTask's background thread while
     * the change itself runs on the UI thread.
     */
    public void setCancelButtonEnabled(final boolean isEnabled) {
        if (mCancelLoginBtn == null) {
            return;
        }
        mCancelLoginBtn.post(new Runnable() {
            @Override
            public void run() {
                mCancelLoginBtn.setEnabled(isEnabled);
            }
        });
    }

    /**
     * Represents an asynchronous login task used to authenticate
     * the user.
     */
    public class UserLoginTask extends AsyncTask<Void, Void, Pair<AuthenticationInfo, LoginError>> {

        /**
         * Named mEmail, but it holds whatever username was entered; on success it is stored under
         * the logged_in_usern_id preference.
         */
        public final String mEmail;
        public final String mPassword;

        public UserLoginTask(String email, String password) {
            mEmail = email;
            mPassword = password;
        }

        @Override
        public Pair<AuthenticationInfo, LoginError> doInBackground(Void... params) {
            try {
                AppComponent.RestClientComponent component = (AppComponent.RestClientComponent) AppManager.component;
                // A fresh HTTP client is taken from the component's provider for each attempt,
                // with this activity as context.
                final OkHttpClient httpClient = component.hostedSecureRestConnectorProvider.get().getHttpClient(AbstractLoginActivity.this);
                return Pair.create(login(httpClient, mEmail, mPassword), null);

            } catch (AuthenticationException e) {
                Dictionary dictionary = ((AppComponent.RestClientComponent) AppManager.component).getClientDictionary();
                setIsLoginInProgress(false);
                setCancelButtonEnabled(true);
                AuthErrorResponse authErrorResponse = e.getAuthErrorResponse();
                // Cases are checked in order: diagnostic error codes first, then a missing HTTP
                // response, which means a network error, then an incorrect-credentials message
                // that carries the error details when they exist.
                if (authErrorResponse != null && MobiAuthErrorAlertGenerator.shouldShowDiagnosticMessage(authErrorResponse.error_code, authErrorResponse.httpCode())) {
                    // Only this one error code gets the incorrect-credentials text. Other
                    // diagnostic codes get an empty message, so onPostExecute sets no field error
                    // and shows only the diagnostic alert.
                    String message = "IDAM4013".equalsIgnoreCase(authErrorResponse.error_code) ? dictionary.getString(R.string.error_incorrect_credentials) : "";
                    LoginError loginError = LoginError.fromAuthErrorResponse(message, authErrorResponse);
                    return Pair.create(null, loginError.showDiagnosticCode());
                }

                // No HTTP response means the server never answered, so this uses the network-error
                // text, which onPostExecute recognises by string comparison.
                if (e.getOkHttpResponse() == null) {
                    return Pair.create(null, new LoginError(dictionary.getString(R.string.error_login_network)));
                }
                RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.ERROR, "UserLoginTask exception {}", e.toString());
                String message = dictionary.getString(R.string.error_incorrect_credentials);
                if (authErrorResponse != null) {
                    return Pair.create(null, LoginError.fromAuthErrorResponse(message, authErrorResponse));
                }
                LoginError loginError = new LoginError(message);
                return Pair.create(null, loginError);

            } catch (IOException e) {
                // An I/O failure is reported with the same network-error text, so it follows the
                // server-error alert path in onPostExecute.
                setIsLoginInProgress(false);
                setCancelButtonEnabled(true);
                RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.ERROR, "UserLoginTask exception {}", e.toString());
                Dictionary clientDictionary = ((AppComponent.RestClientComponent) AppManager.component).getClientDictionary();
                return Pair.create(null, new LoginError(clientDictionary.getString(R.string.error_login_network)));
            }
        }

        @Override
        public void onPostExecute(final Pair<AuthenticationInfo, LoginError> loginResult) {
            AuthenticationInfo authenticationInfo = loginResult.first;
            LoginError loginError = loginResult.second;
            // Runs on the main thread; clearing mAuthTask first marks the task as done before any
            // UI reaction.
            mAuthTask = null;

            if (loginError != null) {
                // Network errors are told apart by text alone: this branch runs only when the
                // dictionary text equals this activity's resource string. It emits a server-error
                // result through mAuthSubscriber, which loginWithAuth then passes to onError.
                if (getString(R.string.error_login_network).equals(loginError.getMessage())) {
                    Analytics.logError("Generic server error", getString(R.string.obe_server_error_logging));
                    // Checking isUnsubscribed keeps a result from going to a subscriber that has
                    // already been released.
                    if (!mAuthSubscriber.isUnsubscribed()) {
                        ErrorAlert.ErrorAlertBuilder builder = new ErrorAlert.ErrorAlertBuilder(ErrorType.AUTHENTICATION_ERROR);
                        builder.titleId = R.string.server_error_title;
                        builder.messageId = R.string.obe_server_error;
                        ErrorAlert alert = new ErrorAlert(builder);
                        mAuthSubscriber.onNext(new AuthenticateResult(alert));
                        mAuthSubscriber.onCompleted();
                    }
                } else {
                    // Credential errors skip mAuthSubscriber and go straight to onError. Off TV, a
                    // non-empty message is also shown as the password field's error and that field
                    // takes focus.
                    if (!AppManager.isTv()) {
                        if (StringUtils.isNotEmpty(loginError.getMessage())) {
                            mPasswordView.setError(loginError.getMessage());
                            mPasswordView.requestFocus();
                        }
                    }

                    if (loginError.getShouldShowDiagnosticCode()) {
                        Dictionary dictionary = ((AppComponent.RestClientComponent) AppManager.component).getClientDictionary();
                        // The generator turns the HTTP status and error code into title, message,
                        // code text and button resources for the alert.
                        ErrorDisplayInfo errorDisplayInfo = new MobiAuthErrorAlertGenerator(dictionary, loginError.getHttpCode(), loginError.getCode(), null);
                        ErrorAlert.ErrorAlertBuilder builder = new ErrorAlert.ErrorAlertBuilder(ErrorType.AUTHENTICATION_ERROR);
                        builder.titleId = errorDisplayInfo.getTitle();
                        builder.message = errorDisplayInfo.getMessage();
                        ErrorAlert.ErrorAlertBuilder alertBuilder = builder.setExtraText(errorDisplayInfo.getCode());
                        alertBuilder.positiveButtonTextId = errorDisplayInfo.getButton();
                        // Dismissing the diagnostic alert closes the screen only in anonymous
                        // mode; otherwise the user stays on the form.
                        alertBuilder.dismissListener2 = errorType -> {
                            if (FeatureFlags.getAllowAnonymousMode()) {
                                finish();
                            }
                        };
                        ErrorAlert errorAlert = new ErrorAlert(alertBuilder);
                        onError(new AuthenticateResult(errorAlert));

                    } else {
                        MobiErrorException error = LoginError.toMobiErrorException(loginError);
                        onError(new AuthenticateResult(error));
                    }
                }

            } else {
                // On success the username is committed before the result is emitted, so the
                // preference is already written when loginWithAuth's handler reaches
                // finishRestOfLogin.
                if (!mAuthSubscriber.isUnsubscribed()) {
                    Preferences preferenceStore = Preferences.getInstance();
                    preferenceStore.editor.putString("logged_in_usern_id", mEmail);
                    preferenceStore.editor.commit();
                    mAuthSubscriber.onNext(new AuthenticateResult(authenticationInfo));
                    mAuthSubscriber.onCompleted();
                }
            }
        }

        @Override
        public void onCancelled() {
            // A cancelled task reports a null result, the same as a logout.
            mAuthTask = null;
            onError(null);
        }
    }

    public void hideKeyBoard(View v) {
        AppUtils.hideKeyboard(v);
    }

    /**
     * Tracks only the loginWithAuth subscription, not mIsLoginInProgress or mAuthTask.
     */
    public final boolean loginInProgress() {
        return (mAuthenticateSubscription != null);
    }

    public void setIsLoginInProgress(boolean isLoggingIn) {
        mIsLoginInProgress = isLoggingIn;
    }

    /**
     * Runs the provider selection sequence again.
     */
    private void changeProvider() {
        // Builds one sequence from four tasks, added in this order: provider selection, client
        // configuration, remote logging and dictionary loading. It runs on a new thread and is
        // observed on the main thread.
        Context context = this.getApplicationContext();
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
        ListenerMarker component = AppManager.component;
        ActivityNavigator activityNavigator = new ActivityNavigator(this);

        SequenceBuilder<ContextTask> builder = new DefaultSequenceBuilder<>();
        AppComponent.RestClientComponent restClientComponent = (AppComponent.RestClientComponent) component;
        ContextTask[] tasks = {
                new VidSelectionTask(this, broadcastManager, activityNavigator, VidInfoManager.getInstance()),
                new ClientConfigTask(context, restClientComponent.getClientConfig()),
                new RemoteLoggingTask(context, RemoteLoggingManager.INSTANCE),
                new DictionaryLoadTask(restClientComponent.getClientDictionary(), broadcastManager, context)};
        builder.addAllTasks(tasks);
        builder.build().toCompletable().subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableSubscriber() {

                    @Override
                    public void onCompleted() {
                        RemoteLogHub.getInstance().logMessage(TAG, "Change Provider Sequence Completed.");
                    }

                    @Override
                    public void onError(Throwable e) {
                        RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.ERROR, "onError called for Change Provider Sequence, Error: {}", e);
                        // For example, with a network available the failure is a GENERIC_ERROR,
                        // and with none it is a NETWORK_ERROR. The alert is fatal, cannot be
                        // cancelled and is shown without an activity.
                        final ErrorType errorType = NetworkUtil.isNetworkAvailable(getApplicationContext()) ?
                                ErrorType.GENERIC_ERROR : ErrorType.NETWORK_ERROR;
                        final ErrorAlert.ErrorAlertBuilder alertBuilder = new ErrorAlert.ErrorAlertBuilder(errorType);
                        alertBuilder.fatal = true;
                        alertBuilder.cancelable = false;
                        alertBuilder.positiveButtonTextId = AppStrings.close;
                        alertBuilder.cause = e;
                        alertBuilder.showWithoutActivity();
                    }

                    @Override
                    public void onSubscribe(Subscription s) {
                    }
                });

    }

    /**
     * Blocks while it polls, so callers subscribe on a background thread. It turns wifi off, then
     * checks mobile data once a second up to the configured retry count; with a count of 5 and no
     * mobile network, it sleeps about five seconds and emits false. Interrupts are ignored, and it
     * emits only while still subscribed.
     */
    private Observable<Boolean> createSwitchToMobileNetworkObservable(final Context context) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(WIFI_SERVICE);
                wifiManager.setWifiEnabled(false);
                int i = 0;
                int maxRetry = context.getResources().getInteger(R.integer.max_mobile_network_available_retry);
                while (!NetworkUtil.isMobileNetworkAvailable(context) && i < maxRetry) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        //ignore
                    }
                    i++;
                }
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(NetworkUtil.isMobileNetworkAvailable(context));
                    subscriber.onCompleted();
                }
            }
        });
    }

    /**
     * There is no observeOn, so the callback, including onWifiOff, runs on the polling thread. If
     * mobile data never comes up, a network-error result goes to the auth subscriber and completes
     * it.
     */
    private void switchToMobileNetwork(final Subscriber<? super AuthenticateResult> subscriber, final Runnable onWifiOff) {
        createSwitchToMobileNetworkObservable(AbstractLoginActivity.this.getApplicationContext())
                .subscribeOn(Schedulers.newThread())

                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean connected) {
                        if (connected) {
                            onWifiOff.run();
                        } else {
                            if (!subscriber.isUnsubscribed()) {
                                ErrorAlert.ErrorAlertBuilder builder = new ErrorAlert.ErrorAlertBuilder(ErrorType.NETWORK_ERROR);
                                builder.messageId = R.string.cell_network_fail;
                                builder.analyticsCategory = "error_auth";
                                builder.analyticsType = "Generic network error";
                                builder.analyticsMessage = null;
                                ErrorAlert errorAlert = new ErrorAlert(builder);
                                subscriber.onNext(new AuthenticateResult(errorAlert));
                                subscriber.onCompleted();
                            }
                        }
                    }
                });
    }

    /**
     * The dialog cannot be cancelled, so dismissing it through its button is what starts the
     * switch to mobile data; onWifiOff runs only after a mobile network has been detected.
     */
    public final void showTurnOffWifiDialog(final Subscriber<? super AuthenticateResult> subscriber, final Runnable onWifiOff) {
        ErrorAlert.ErrorAlertBuilder builder = new ErrorAlert.ErrorAlertBuilder(ErrorType.AUTHENTICATION_ERROR);
        builder.messageId = R.string.error_no_wifi_auth;
        builder.titleId = R.string.turn_off_wifi_title;
        final String analyticsMessage = getString(R.string.auth_error_no_network_connection_logging);
        builder.analyticsCategory = "error_auth";
        builder.analyticsType = "No Cellular Connection";
        builder.analyticsMessage = analyticsMessage;
        builder.setCancelable(false);
        builder.positiveButtonTextId = R.string.turn_off_wifi;
        builder.dismissListener2 = new ErrorAlert.ErrorDismissListener() {
            @Override
            public void onUserDismissedError(ErrorType errorType) {
                switchToMobileNetwork(subscriber, onWifiOff);
            }
        };
        ErrorAlert alert = new ErrorAlert(builder);
        alert.show(this);
    }
}
