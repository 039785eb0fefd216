/*
 * Runs a carrier sign-in, as opposed to a typed username and password. Subclasses supply the
 * authentication stream through createCarrierAuthObservable, and this activity passes it to
 * loginWithAuth in two cases: automatically in onResume, and when the carrier button is pressed.
 * Button clicks come back through onClick, which finishes the activity instead when the login
 * controller already reports LoggedIn. On failure, progress is turned off, the sign-in options are
 * shown again, and the carrier failure text appears in login_error if the layout has that view.
 */
package com.symerex.client.connect.mobile.login;

import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import rx.Observable;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.login.LoginStatus;
import com.quadro.tv.platform.R;

import app.content.dictionary.Dictionary;
import app.content.AppUtils;
import app.analytics.RemoteLogHub;
import app.di.AppComponent;

public abstract class CarrierLoginActivity extends AbstractLoginActivity
{
    /**
     * Called once per sign-in attempt, from both onResume and the carrier button. The returned
     * stream goes straight to loginWithAuth.
     */
    public abstract Observable<AuthenticateResult> createCarrierAuthObservable();
    
    @Override
    public void onClick(View v)
    {
        switch( v.getId() )
        {
            case R.id.carrier_sign_in_btn:
                // Already signed in, nothing left to do here.
                if (((AppComponent.RestClientComponent) AppManager.appComponent).getLoginController().getLoginStatus() == LoginStatus.LoggedIn)
                {
                    finish();
                    return;
                }

                // Progress is switched on before the stream is handed over, so the UI shows the
                // attempt while it runs.
                showProgressUI(true);
                loginWithAuth(createCarrierAuthObservable());                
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
        
        View signInCancelButton = findViewById(R.id.cancel_login);
        if (signInCancelButton != null)
        {
            signInCancelButton.setOnClickListener(this);
        }        

        showSigninOptions(true);        
    }

    @Override
    public void onError(AuthenticateResult mAuthResult)
    {
        showProgressUI(false);

        showSigninOptions(true);

        // The failure text only appears when the layout contains login_error; otherwise the only
        // sign of failure is the restored button panel.
        final TextView errorView = (TextView) findViewById(R.id.login_error);
        if (errorView != null)
        {
            errorView.setText(Dictionary.getInstance().getString(R.string.sign_in_carrier_failure_message));
            errorView.setVisibility(View.VISIBLE);
        }
    }


    // Starts the carrier login automatically unless a login is already in progress.
    @Override
    public void onResume()
    {
        super.onResume();

        RemoteLogHub.getInstance().log("LoginActivity", EventConstants.LogLevel.DEBUG, "onResume");

        if (!loginInProgress())
        {
            showProgressUI(true);
            loginWithAuth(createCarrierAuthObservable());
        }
    }

    @Override
    public void showSigninOptions(boolean available)
    {
        // A layout without sign_in_options_layout makes the whole method a no-op, including the
        // button setup below.
        View signOptionsView = findViewById(R.id.sign_in_options_layout);
        if (signOptionsView == null)
        {
            return;
        }

        signOptionsView.setVisibility(available ? View.VISIBLE : View.GONE);
        if (available)
        {
            // The click listener and the label are re-applied each time the options are shown. The
            // button is looked up without a null check, so the method assumes carrier_sign_in_btn
            // is present whenever the options layout is.
            Button carrierBtn = (Button) findViewById(R.id.carrier_sign_in_btn);
            carrierBtn.setOnClickListener(this);

            // configure name
            carrierBtn.setText(Dictionary.getInstance().format(R.string.sign_in_with_carrier_btn, getString(R.string.carrier_name)));
            // Explicitly tint the button background below API level 22
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1)
            {
                if (carrierBtn.getBackground() != null)
                {
                    // mutate() gives this button its own drawable state, so the colour filter does
                    // not tint other views that share the same background.
                    carrierBtn.getBackground().mutate()
                            .setColorFilter(AppUtils.getColorCompat(this, R.color.highlight), PorterDuff.Mode.SRC_IN);
                }
            }
            carrierBtn.setVisibility(View.VISIBLE);
        }
    }
}
