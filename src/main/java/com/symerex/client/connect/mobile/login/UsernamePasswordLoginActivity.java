/*
 * Runs the typed username and password sign-in. onCreate wires up the two fields, the sign-in
 * button and a shared dismiss listener. onStart tries to prefill, or automatically submit,
 * credentials from the SmartLock store. attemptSymeRexLogin validates the form and then passes
 * loginWithAuth a stream that starts a UserLoginTask; that stream stores the credentials in
 * SmartLock after a success, or deletes them after an authentication error, before re-emitting the
 * result. onError chooses between an inline message, an authentication alert and a network alert,
 * based on the layout and the result. A non-null mAuthTask blocks both new form submissions and
 * new SmartLock fetches.
 */
package com.symerex.client.connect.mobile.login;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import rx.Completable;
import rx.Observable;
import rx.SingleSubscriber;
import rx.Subscription;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.log.event.screen.ViewedScreenEvent;
import com.symerex.client.connect.core.login.MobiAuthErrorAlertGenerator;
import com.symerex.client.connect.core.login.SmartLockStoreKt;
import com.symerex.client.connect.core.login.UserCredentials;
import com.symerex.client.connect.core.ui.alert.ErrorType;
import com.symerex.client.rest.MobiErrorException;
import com.quadro.tv.platform.R;

import app.alert.ErrorAlert;
import app.content.dictionary.Dictionary;
import app.content.Preferences;
import app.analytics.RemoteLogHub;
import app.vid.settings.VidInfoManager;
import app.track.model.StringUtils;
import rx.android.schedulers.AndroidSchedulers;

import rx.internal.subscriptions.Unsubscribed;
import rx.internal.util.ScalarSynchronousObservable;

public abstract class UsernamePasswordLoginActivity extends AbstractLoginActivity
{
    /**
     * Built from LoginActivity's class, so every subclass logs under that same tag.
     */
    public static final String TAG = LoginActivity.class.getSimpleName();

    /**
     * Intent extra read in onCreate. When it is present, it prefills the username in place of the
     * last logged-in user id.
     */
    public static final String EXTRA_EMAIL = "com.example.android.authenticatordemo.extra.EMAIL";

    /**
     * Holds the prefill extra after onCreate and is overwritten with the typed username on each
     * attempt. createSymeRexAuthObservable reads this field, not the view, when it creates the
     * task.
     */
    public String mEmail;
    /**
     * Provider display name recorded at the last onResume. It is used to clear both fields when
     * the provider has changed since then.
     */
    public String mProviderName;
    
    /**
     * Starts as an already-unsubscribed placeholder, so the first retrieveCredentialsFromSmartLock
     * call sees no fetch in progress. Each finished fetch unsubscribes itself, which allows the
     * next one.
     */
    public Subscription mCredentialFetchSubscription = Unsubscribed.INSTANCE;

    /**
     * ErrorDismiss listener that clears the password, and set the focus to the username, if it is empty, or the
     * password text, if it is already present.
     */
    public ErrorAlert.ErrorDismissListener mClearFieldsOnDismissedError;

    /**
     * The SmartLock auto-submit clicks this button, so stored credentials go through the same
     * onClick path as a user tap.
     */
    public Button mLoginBtn;


    /**
     * Message body for the generic authentication alert: the form failure text on phones and
     * tablets, and a blank placeholder otherwise.
     */
    private String errorAlertMessage()
    {
        if (AppManager.isMobile() || AppManager.isTablet())
        {
            return Dictionary.getInstance().getString(R.string.sign_in_form_failure_message);
        }

        return " ";
    }


    /**
     * Title for the same alert. On TV the incorrect-credentials text goes in the title, while on
     * phones and tablets errorAlertMessage carries it in the body.
     */
    private String errorAlertTitle()
    {
        if (AppManager.isTv())
        {
            return Dictionary.getInstance().getString(R.string.username_password_incorrect_label);
        }

        return "";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every activity result to the SmartLock store, together with this activity and the
        // request and result codes.
        SmartLockStoreKt.getSmartLockStore(this).onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.login_btn_signin:
                hideKeyBoard(v);
                attemptSymeRexLogin();
                break;

            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Shows the subclass description before the form fields are set up. This class's version
        // only touches sign_in_description.
        showSigninOptions(true);

        // Set up the login form.
        mEmail = getIntent().getStringExtra(EXTRA_EMAIL);
        mUsernameView = (EditText) findViewById(R.id.login_edit_username);

        mUsernameView.setHint(Dictionary.getInstance().getString(R.string.username_placeholder));

        // The username comes from the EXTRA_EMAIL extra if given, otherwise from the stored last
        // logged-in user id if that is non-empty; otherwise it stays blank.
        if (mEmail != null)
        {
            mUsernameView.setText(mEmail);
        }
        else
        {
            String lastLoggedInUser = Preferences.getInstance().getLoggedInUserId();
            if (StringUtils.isNotEmpty(lastLoggedInUser))
            {
                mUsernameView.setText(lastLoggedInUser);
            }
        }

        // The previous action on the username keyboard only dismisses the keyboard and consumes
        // the event. Every other action falls through to default handling.
        mUsernameView.setOnEditorActionListener((v, id, event) ->
        {
            if(id == EditorInfo.IME_ACTION_PREVIOUS)
            {
                hideKeyBoard(v);
                return true;
            }
            return false;
        });

        mPasswordView = (EditText) findViewById(R.id.login_edit_passwd);

        mPasswordView.setHint(Dictionary.getInstance().getString(R.string.password_placeholder));

        // Enter hides the keyboard. Separately, the login IME id, IME_NULL (sent for a hardware
        // Enter) and the send action each submit the form. Because the two checks are independent,
        // a hardware Enter both hides the keyboard and submits.
        mPasswordView.setOnEditorActionListener((v, id, event) ->
        {
            if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
            {
                hideKeyBoard(v);
            }

            if (id == R.id.login || id == EditorInfo.IME_NULL || id == EditorInfo.IME_ACTION_SEND)
            {
                attemptSymeRexLogin();
                return true;
            }
            return false;
        });

        // Hide the drawable on the right of the password field.
        Drawable eye = mPasswordView.getCompoundDrawables()[2];
        if (eye != null)
        {
            eye.setVisible(false, false);
        }

        // If the user hasn't finished typing, the error may linger after focus changes. So remove it
        // when they lose focus
        mPasswordView.setOnFocusChangeListener((v, hasFocus) ->
        {
            if (!hasFocus)
            {
                mPasswordView.setError(null);
            }
        });

        mLoginBtn = (Button) findViewById(R.id.login_btn_signin);

        if (mLoginBtn != null)
        {
            mLoginBtn.setOnClickListener(this);
            mLoginBtn.setText(Dictionary.getInstance().getString(R.string.sign_in_button_title));
        }

        // Attached to every authentication alert. Focus goes to the username when it is empty and
        // to the password otherwise, and the password is cleared in both cases, so a retry starts
        // with a blank password.
        mClearFieldsOnDismissedError = type ->
        {
            if (StringUtils.isEmpty(mUsernameView.getText()))
            {
                mUsernameView.requestFocus();
            }
            else
            {
                mPasswordView.requestFocus();
            }

            mPasswordView.setText("");
        };

        // The link is hidden only when the subclass declines it and the layout has the view;
        // otherwise the layout's own visibility stands.
        if(mForgotPasswordView != null && !shouldShowForgotPasswordLink())
        {
            mForgotPasswordView.setVisibility(View.GONE);
        }

    }

    @Override
    public void onError(AuthenticateResult mAuthResult)
    {
        showProgressUI(false);

        showSigninOptions(true);

        // Outcomes are tried in order: the inline login_error text if the layout has it;
        // otherwise, unless an alert is already showing, an alert chosen from the result below.
        final TextView errorView = (TextView) findViewById(R.id.login_error);

        if (errorView != null)
        {
            errorView.setText(Dictionary.getInstance().getString(R.string.sign_in_form_failure_message));

            errorView.setVisibility(View.VISIBLE);
        }
        else if (!alertWasShown())
        {
            // A result that already carries an AUTHENTICATION_ERROR alert is shown as built, with
            // only the field-reset listener added.
            if(mAuthResult != null && mAuthResult.getError() != null
                    && mAuthResult.getError().errorType == ErrorType.AUTHENTICATION_ERROR)
            {
                ErrorAlert.ErrorAlertBuilder builder = new ErrorAlert.ErrorAlertBuilder(mAuthResult.getError());
                builder.dismissListener2 = mClearFieldsOnDismissedError;
                builder.build().show(this);
            }
            else if(mAuthResult != null && mAuthResult.getResult() == AuthenticateResult.ResultType.ERROR)
            {
                // Any other ERROR result gets a generic authentication alert with the
                // device-specific title and message. This includes one from createEmptyErrorResult
                // and one holding a MobiErrorException.
                ErrorAlert.ErrorAlertBuilder builder =
                        new ErrorAlert.ErrorAlertBuilder(ErrorType.AUTHENTICATION_ERROR);
                builder.title = errorAlertTitle();
                builder.message = errorAlertMessage();
                builder.positiveButtonTextId = R.string.sign_in_carrier_failure_dialog_btn_try_again;
                builder.dismissListener2 = mClearFieldsOnDismissedError;
                
                MobiErrorException errorException = mAuthResult.getErrorException();
                // When an exception is attached, the alert gets an AUTH-prefixed error message
                // whose auxiliary code getAuxCode derives from the HTTP status and the service
                // error code.
                if(errorException != null)
                {
                    builder.setErrorMessage("AUTH", 
                            MobiAuthErrorAlertGenerator.getAuxCode(
                                    errorException.getHttpErrorCode(), 
                                    errorException.getErrorCode()), 
                                    errorException);
                }
                
                builder.build().show(this);
            }
            else if(mAuthResult == null || mAuthResult.getResult() != AuthenticateResult.ResultType.CANCELLED)
            {
                // Reached for a null result, or for a non-ERROR result other than CANCELLED. For
                // example, a result from createCancelledResult has no alert and is not ERROR, so
                // it falls past every branch and shows nothing.
                ErrorAlert.ErrorAlertBuilder builder =
                        new ErrorAlert.ErrorAlertBuilder(ErrorType.NETWORK_ERROR);
                builder.positiveButtonTextId = R.string.sign_in_carrier_failure_dialog_btn_try_again;
                builder.build().show(this);
            }

        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // The fields exist only once onCreate has found them. On the first resume mProviderName is
        // null, so nothing is cleared and the current name is just recorded. Later, a provider
        // name that differs, ignoring case, wipes both fields.
        if (mUsernameView != null && mPasswordView != null)
        {
            if(mProviderName != null)
            {
                if(!mProviderName.equalsIgnoreCase(VidInfoManager.getInstance().getDisplayName()))
                {
                    mUsernameView.setText(null);
                    mPasswordView.setText(null);
                }
            }

            mProviderName = VidInfoManager.getInstance().getDisplayName();

            // Remove error messages and focus the username field
            mUsernameView.setError(null);
            mPasswordView.setError(null);

            mUsernameView.requestFocus();
        }

        // Reported on every resume, including returns from other screens, not only on first
        // display.
        RemoteLogHub.getInstance().events.screenViews.onNext(new ViewedScreenEvent("Sign In"));
    }

    @Override
    public void onStart()
    {
        super.onStart();
        
        // Runs on each start; retrieveCredentialsFromSmartLock skips itself while a fetch or a
        // login task is active.
        retrieveCredentialsFromSmartLock();
    }

    @Override
    public void showProgressUI(boolean show)
    {
        // While progress shows, every input is disabled and made unfocusable, and hiding progress
        // restores them. The change-provider button is optional.
        super.showProgressUI(show);

        mUsernameView.setEnabled(!show);
        mUsernameView.setFocusable(!show);
        mUsernameView.setFocusableInTouchMode(!show);
        mPasswordView.setEnabled(!show);
        mPasswordView.setFocusable(!show);
        mPasswordView.setFocusableInTouchMode(!show);
        mLoginBtn.setEnabled(!show);
        mLoginBtn.setFocusable(!show);

        if (mChangeProviderBtn != null)
        {
            mChangeProviderBtn.setEnabled(!show);
            mChangeProviderBtn.setFocusable(!show);
        }
    }

    @Override
    public void showSigninOptions(boolean available)
    {
        // Only the true case does anything. An empty description leaves the view as the layout
        // defines it, and passing false never hides a description shown earlier.
        if (available)
        {
            String signInDescription = getSignInDescription();

            if (StringUtils.isNotEmpty(signInDescription))
            {
                TextView descView = (TextView) findViewById(R.id.sign_in_description);
                if (descView != null)
                {
                    descView.setVisibility(View.VISIBLE);
                    descView.setText(signInDescription);
                }
            }
        }
    }

    /**
     * Text shown in sign_in_description when it is non-empty; it is read each time the options are
     * shown.
     */
    public abstract String getSignInDescription();

    /**
     * Attempts to sign in with the account specified by the login form. If there are form errors (missing fields,
     * too short password), the errors are presented and no actual login attempt is made.
     */
    private void attemptSymeRexLogin()
    {
        RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.INFO, "Attempt Login");

        // A non-null task means an attempt is already under way, so extra taps, Enter presses or
        // the SmartLock auto-click are ignored.
        if (mAuthTask != null)
        {
            return;
        }

        // Set here because createSymeRexAuthObservable reads mEmail, not the field, when the task
        // is created.
        mEmail = mUsernameView.getText().toString();
        String password = mPasswordView.getText().toString();

        if (validateUsernamePasswordRules(password, mEmail))
        {
            // Disable the cancel button, show progress and perform the login attempt.

            setCancelButtonEnabled(false);
            setIsLoginInProgress(true);

            showProgressUI(true);

            // When the result arrives, the SmartLock step reads the fields again rather than
            // reusing the values validated above. onErrorComplete turns store or delete failures
            // into completion, so a SmartLock failure never holds back the login result.
            loginWithAuth(createSymeRexAuthObservable(password)
                    .flatMap(result ->
                            {
                                // if the attempt to authenticate was a success, save the credentials in SmartLock
                                // otherwise if the authentication failed with a AUTH error, delete them.
                                Completable smartLockAction;
                                if(result.getResult() == AuthenticateResult.ResultType.SUCCESS)
                                {
                                    smartLockAction = SmartLockStoreKt.getSmartLockStore(this)
                                            .store(mUsernameView.getText().toString(),
                                            mPasswordView.getText().toString()).onErrorComplete();
                                }
                                else if(result.getError() != null
                                        && result.getError().errorType == ErrorType.AUTHENTICATION_ERROR)
                                {
                                    smartLockAction = SmartLockStoreKt.getSmartLockStore(this)
                                            .delete(mUsernameView.getText().toString(),
                                            mPasswordView.getText().toString()).onErrorComplete();
                                } else smartLockAction = Completable.complete();

                                // Run the SmartLock action and then emit the result
                                return smartLockAction.andThen(ScalarSynchronousObservable.create(result));
                            }
                            )
            );
        }
    }



    private Observable<AuthenticateResult> createSymeRexAuthObservable(String password)
    {
        // Nothing runs until loginWithAuth subscribes, and subscription happens on the main
        // thread. The subscriber is stored in mAuthSubscriber, and mAuthTask is set before
        // execute, so later taps and SmartLock fetches see a task in progress.
        return  Observable.<AuthenticateResult> create(
                mAuthSubscriber ->
                {
                    RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "Executing login task");
                    this.mAuthSubscriber = mAuthSubscriber;
                    mAuthTask = new UserLoginTask(mEmail, password);
                    mAuthTask.execute();
                }
        )
        .subscribeOn(AndroidSchedulers.mainThread());
    }


    /**
     * Check if the input obeys all the following rules, and show error messages if needs to:
     *  1) Password is not empty, and the length is not less than 4
     *  2) Username is not empty
     *
     * @param password the input password
     * @param username the input username
     * @return true if both rules are satisfied, false otherwise
     */
    private boolean validateUsernamePasswordRules(String password, String username) {
        // Both fields are always checked, so each can get its own error. The username check runs
        // last, so it takes focus when both fail. Example: an empty username and password "abc"
        // (length 3, below 4) set both errors, focus the username and return false.
        boolean success = true;
        View focusView = null;

        // Reset errors.
        mUsernameView.setError(null);
        mPasswordView.setError(null);

        if (StringUtils.isEmpty(password))
        {
            mPasswordView.setError(Dictionary.getInstance().getString(R.string.error_field_required));
            focusView = mPasswordView;

            // Password field doesn't satisfy the rules, set to fail
            success = false;
        }
        else if (password.length() < 4)
        {
            mPasswordView.setError(Dictionary.getInstance().getString(R.string.error_invalid_password));
            focusView = mPasswordView;

            // Password field doesn't satisfy the rules, set to fail
            success = false;
        }

        if (StringUtils.isEmpty(username))
        {
            mUsernameView.setError(Dictionary.getInstance().getString(R.string.error_field_required));
            focusView = mUsernameView;

            // Username field doesn't satisfy the rules, set to fail
            success = false;
        }

        if (success)
        {
            return true;
        }

        // focusView cannot be null here, because every branch that clears success also sets it.
        focusView.requestFocus();

        // On TV, when both fields are empty, the inline errors are replaced by one
        // incorrect-credentials alert whose dismiss listener resets the fields.
        if (AppManager.isTv() && StringUtils.isEmpty(password) && StringUtils.isEmpty(username))
        {
            mUsernameView.setError(null);
            mPasswordView.setError(null);

            ErrorAlert.ErrorAlertBuilder builder =
                    new ErrorAlert.ErrorAlertBuilder(ErrorType.AUTHENTICATION_ERROR);
            builder.titleId = R.string.username_password_incorrect_label;

            builder.message = " ";
            builder.positiveButtonTextId = R.string.sign_in_carrier_failure_dialog_btn_try_again;
            builder.dismissListener2 = mClearFieldsOnDismissedError;
            builder.build().show(this);
        }

        return false;
    }

    /**
     * Read once in onCreate; false hides the forgot-password view when the layout has one.
     */
    public abstract boolean shouldShowForgotPasswordLink();

    private void retrieveCredentialsFromSmartLock()
    {
        // Fetches only when no earlier fetch is pending and no login task exists, so a restart
        // during a login does not start a second one.
        if (mCredentialFetchSubscription.isUnsubscribed() && mAuthTask == null)
        {
            showProgressUI(true);

            // Callbacks are moved to the main thread because both of them touch views.
            mCredentialFetchSubscription = SmartLockStoreKt
                    .getSmartLockStore(this)
                    .retrieve()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleSubscriber<UserCredentials>()
                    {
                        @Override
                        public void onError(Throwable e)
                        {
                            // A failed fetch only logs the error and gives the form back, so the
                            // user signs in by hand.
                            RemoteLogHub.getInstance().log("SmartLock", EventConstants.LogLevel.ERROR, "Failed to acquire credentials: {}", e);
                            showProgressUI(false);
                            unsubscribe();
                        }

                        @Override
                        public void onSuccess(UserCredentials credentials)
                        {
                            // The stored username always fills the field. A non-empty stored
                            // password is filled in and submitted by clicking the sign-in button,
                            // while an empty one just turns progress off.
                            mUsernameView.setText(credentials.getUsername());
                            mPasswordView.requestFocus();

                            if (StringUtils.isNotEmpty(credentials.getPassword()))
                            {
                                mPasswordView.setText(credentials.getPassword());
                                mLoginBtn.callOnClick();
                            }
                            else
                            {
                                showProgressUI(false);
                            }

                            // Unsubscribing marks mCredentialFetchSubscription as unsubscribed, so
                            // a later onStart can fetch again.
                            unsubscribe();
                        }
                    });
        }
    }

}
