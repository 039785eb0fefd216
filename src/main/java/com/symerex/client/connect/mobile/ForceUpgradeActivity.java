/*
 * Shows the upgrade prompt using the last upgrade check stored on AppExit, which supplies both the
 * message text and the action that decides whether the prompt can be declined. The upgrade button
 * opens the upgrade through AppExit and stores a start timestamp. It then reports consent, an
 * upgrade-start hit and an AppUpgradeStartedEvent through Analytics and RemoteLogHub. The cancel
 * button sends a local cancellation broadcast and finishes the activity. Back on a non-TV device
 * reports a "No" consent instead. onCreate must run first because onResume reads the title view,
 * message and button it assigns for the accessibility announcement.
 */
package com.symerex.client.connect.mobile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.google.android.gms.analytics.HitBuilders;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.log.event.applifecycle.AppUpgradeStartedEvent;
import com.symerex.client.rest.data.UpgradeCheck;
import com.quadro.tv.platform.R;

import d.a.a.a.b.analytics.Analytics;
import app.analytics.RemoteLogHub;
import app.alert.ErrorAlert;
import app.content.Preferences;
import app.content.AppUtils;
import app.content.AppExit;
import app.landing.BaseActivity;
import app.track.model.CollectionUtils;

/**
 * The activity responsible for showing force upgrade screen when the app checks with server and
 * determines it needs to be upgraded
 */
public class ForceUpgradeActivity extends BaseActivity {

    /**
     * Holds the upgrade check's message, or an empty string when no check is stored; onResume
     * appends it to the spoken announcement.
     */
    public String message;

    public Button upgradeButton;

    public TextView titleView;

    /**
     * These two fields are assigned only inside the upgrade click handler, so a back press before
     * any click passes null for both to the consent tracking.
     */
    public String lastLaunchedVersion;
    public String upgradeDuration;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_force_upgrade);

        // No check may be stored yet, so action becomes null; the literal-first equalsIgnoreCase
        // then returns false and the cancel button stays visible.
        UpgradeCheck lastCheckedUpgradeStatus = AppExit.getInstance().upgradeCheck;
        String action = lastCheckedUpgradeStatus != null ? lastCheckedUpgradeStatus.getAction() : null;

        upgradeButton = (Button) findViewById(R.id.upgrade_button);
        upgradeButton.setOnClickListener((View v) -> {
            Preferences preferences = Preferences.getInstance();
            AppExit.getInstance().openUpgrade(ForceUpgradeActivity.this);

            long appUpgradeStartingTimestamp = System.currentTimeMillis();

            // commit writes synchronously, so the start timestamp is already stored when it is
            // read back a few lines below in this same handler.
            preferences.editor.putLong("app_upgrade_start_timestamp", appUpgradeStartingTimestamp);
            preferences.editor.commit();

            //Version before upgrade
            String lastAppVersion = preferences.preferences.getString(
                    "LAST_LAUNCHED_APP_VERSION", "UNKNOWN");

            // "UNKNOWN" is the default returned when the key is absent; both it and null are
            // reported as an empty previous version.
            if ((lastAppVersion == null) || lastAppVersion.equals("UNKNOWN")) {
                lastAppVersion = "";
            }

            lastLaunchedVersion = lastAppVersion;

            // The result is finish minus the start just written. For example, a finish of 0 and a
            // start of 1000 gives -1000.
            long upgradeDurationMilliSec = preferences.preferences.getLong("app_upgrade_finish_timestamp", 0) -
                    preferences.preferences.getLong("app_upgrade_start_timestamp", 0);

            // Only a positive difference is reported; zero or a negative value such as -1000
            // becomes an empty string.
            upgradeDuration = upgradeDurationMilliSec > 0 ? String.valueOf(upgradeDurationMilliSec) : "";

            // The "Yes" consent is tracked whether or not analytics is enabled; the enabled check
            // below guards only the upgrade-start hit.
            Analytics.trackUpgradeConsent("Yes", CollectionUtils.getAppVersion(getApplicationContext()), lastLaunchedVersion, upgradeDuration);

            // Track the start of the upgrade
            String appVersion = CollectionUtils.getAppVersion(getApplicationContext());
            String previousVersion = lastLaunchedVersion;
            String duration = upgradeDuration;
            if (!Analytics.analyticsEnabled) {
                RemoteLogHub.getInstance().log("a", EventConstants.LogLevel.WARN, "Analytics not enabled", new Object[0]);
            } else {
                HitBuilders.HitBuilder builder = Analytics.createEventBuilder("upgrade", "upgrade start");
                // The version and duration values are set on the shared upgradeInfo first, so they
                // are included when it is applied to the builder along with session, device and
                // common info before sending.
                Analytics.upgradeInfo.setDimension(43, appVersion);
                Analytics.upgradeInfo.setDimension(107, previousVersion);
                Analytics.upgradeInfo.setMetric(20, duration);
                Analytics.sessionInfo.apply(builder);
                Analytics.deviceInfo.apply(builder);
                Analytics.commonInfo.apply(builder);
                Analytics.upgradeInfo.apply(builder);
                Analytics.tracker.send(builder.build());
            }

            // The remote log state is updated and the start event is emitted in both branches of
            // the analytics check.
            RemoteLogHub.getInstance().upgradeInfo.update(CollectionUtils.getAppVersion(getApplicationContext()), lastLaunchedVersion, upgradeDuration, true);
            RemoteLogHub.getInstance().eventSubject.onNext(new AppUpgradeStartedEvent());
        });

        final Button upgradeCancelButton = (Button) findViewById(R.id.upgrade_cancel_button);
        // The layout may lack a cancel button, so the listener and the hiding step run only when
        // it is found.
        if (upgradeCancelButton != null) {
            upgradeCancelButton.setOnClickListener((View v) -> {
                // Declining the upgrade is announced by a local broadcast
                Intent broadcastIntent = new Intent("com.symerex.mobiconnect.FORCE_UPGRADE_CANCELLED");
                // The broadcast is sent before finish so that local receivers learn of the decline
                // while this activity is still closing.
                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(ForceUpgradeActivity.this).sendBroadcast(broadcastIntent);
                finish();
            });

            // A forced upgrade cannot be declined
            if ("forced_upgrade".equalsIgnoreCase(action)) {
                upgradeCancelButton.setVisibility(View.GONE);
            }
        }

        TextView showUpgrade = (TextView) findViewById(R.id.upgrade_textview);
        UpgradeCheck upgradeCheck = AppExit.getInstance().upgradeCheck;
        message = upgradeCheck != null ? upgradeCheck.message : "";
        showUpgrade.setText(message);

        // titleView is assigned here rather than at declaration, and onResume needs it to be
        // non-null.
        titleView = (TextView)findViewById(R.id.upgrade_title);
    }

    @Override
    public void onStart() {
        // The action bar is hidden so the upgrade screen fills the window without a toolbar.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        super.onStart();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Request code 12122 is matched only to call a no-op; every other code falls through
            // to the default case.
            case 12122:
                AppUtils.doNothing();
                break;

            default:
                break;
        }
    }

    @Override
    public String getScreenName() {
        return "OBE/Force Upgrade";
    }

    @Override
    public ErrorAlert.ErrorDismissListener getOnErrorListener() {
        // Returning null gives error alerts shown from this screen no dismiss handling of its own.
        return null;
    }

    @Override
    public void onBackPressed() {
        // Back is ignored on TV
        if (AppManager.isTv()) {
            return;
        }
        // Only non-TV devices get this far: the decline is recorded as "No" with the same version
        // and duration fields as the upgrade path, then default back handling runs.
        Analytics.trackUpgradeConsent("No", CollectionUtils.getAppVersion(getApplicationContext()), lastLaunchedVersion, upgradeDuration);

        RemoteLogHub.getInstance().upgradeInfo.update(
                CollectionUtils.getAppVersion(getApplicationContext()), lastLaunchedVersion, upgradeDuration, true);
        AppUtils.doNothing();
        super.onBackPressed();
    }

    @Override
    public void refreshUI(String lastLocale) {
        //currently no-op
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title, message and button label are joined with newlines into one announcement each
        // time the screen resumes.
        AppManager.coreManager.getAccessibilityHelper().announce(titleView.getText().toString()
                + "\n"
                + message
                + "\n"
                + upgradeButton.getText().toString());
    }
}
