/*
 * Shows the end user license text and records its acceptance. The text comes from the Dictionary
 * with the deep link base URL passed as a format argument, and its links are made clickable. When
 * the accept button is pressed and there is an active profile, eula_accepted is set on it and the
 * update is sent. The local preference, the analytics event and closing the screen then happen
 * only after that update completes. Without an active profile the same three steps run at once.
 */
package com.symerex.client.connect.mobile;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.login.ProfileManager;
import com.symerex.client.rest.MobiErrorException;
import com.symerex.client.rest.data.Profile;
import com.quadro.tv.platform.R;

import d.a.a.a.b.analytics.Analytics;
import app.deeplink2.DeepLinkUrls;
import app.analytics.RemoteLogHub;
import app.content.Preferences;
import app.content.dictionary.Dictionary;
import app.alert.ErrorAlert;
import app.landing.BaseActivity;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;

public class EulaActivity extends BaseActivity {
    public static final String TAG = EulaActivity.class.getSimpleName();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eula);

        TextView eula = (TextView) findViewById(R.id.eula_textview);
        // Html.fromHtml turns the markup into styled text, and LinkMovementMethod on the next line
        // lets taps on its links open them.
        eula.setText(Html.fromHtml(Dictionary.getInstance().getString(R.string.eula_text, new Object[]{DeepLinkUrls.baseUrl()})));
        eula.setMovementMethod(LinkMovementMethod.getInstance());

        Button continueButton = (Button) findViewById(R.id.accept_eula_button);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProfileManager profileManager = ProfileManager.getInstance();
                Profile activeProfile = profileManager.getActiveProfile();
                if (activeProfile != null) {
                    // The field holds a string, so acceptance is stored as "true" before the
                    // profile is sent for update.
                    activeProfile.eula_accepted = "true";
                    // Results are observed on the main thread because the completion step finishes
                    // the activity.
                    profileManager.updateProfile(activeProfile)
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnError(new Action1<Throwable>() {
                                       @Override
                                       public void call(Throwable throwable) {
                                           // Only MobiErrorException failures are logged, with the
                                           // server's error message filling the log text's
                                           // placeholder; other errors are not logged here.
                                           if (throwable instanceof MobiErrorException) {
                                               MobiErrorException error = (MobiErrorException) throwable;
                                               RemoteLogHub.getInstance().log(
                                                       TAG, EventConstants.LogLevel.ERROR, "ERROR: we locally set eula acceptance to true, but when we updated the profile on the server, we encountered an error. response: {}",
                                                       new Object[]{error.getErrorMessage()});
                                           }
                                       }
                            }).toCompletable().doOnCompleted(new Action0() {
                        @Override
                        public void call() {
                            Preferences.getInstance().setEulaAccepted(true);
                            Analytics.trackEulaAccepted(getScreenName());
                            EulaActivity.this.finish();
                        }
                    }).subscribe();

                } else {
                    // With no active profile there is nothing to update, so acceptance is stored
                    // only in the local preferences.
                    Preferences.getInstance().setEulaAccepted(true);
                    Analytics.trackEulaAccepted(getScreenName());
                    EulaActivity.this.finish();
                }
            }
        });
    }

    @Override
    public void onStart() {
        // The action bar, when there is one, is hidden before super.onStart so this screen shows
        // no bar.
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.hide();
        }
        super.onStart();
    }

    @Override
    public ErrorAlert.ErrorDismissListener getOnErrorListener() {
        return null;
    }

    @Override
    public void refreshUI(String s) {

    }

    @Override
    public String getScreenName() {
        // This name is sent with the acceptance analytics event on both paths of the accept
        // button.
        return "OBE/EULA Detail Page";
    }
}
