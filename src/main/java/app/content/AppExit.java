/*
 * Opens the upgrade link held in upgradeCheck in an outside viewer, then asks the app to close by
 * sending a local CLOSE_APP broadcast and finishing the calling activity. The single instance is
 * created lazily under a class lock. upgradeCheck must be set before openUpgrade is called.
 */
package app.content;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.rest.data.UpgradeCheck;

import app.analytics.RemoteLogHub;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public final class AppExit {
    public static AppExit sInstance;
    public UpgradeCheck upgradeCheck;

    public static synchronized AppExit getInstance() {
        if (sInstance == null) {
            sInstance = new AppExit();
        }
        return sInstance;
    }

    public void openUpgrade(Activity activity) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.upgradeCheck.url));
        browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(browserIntent);

        // Errors while broadcasting or finishing are logged, not thrown. By this point the viewer
        // has already been started.
        try {
            Intent intent = new Intent("com.symerex.mobiconnect.CLOSE_APP");
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            activity.finish();
        } catch (Exception e) {
            RemoteLogHub.getInstance().log("d.a.a.a.b.c2.a0", EventConstants.LogLevel.ERROR,
                    "Failed to close app with exception {}", new Object[]{e.getMessage()});
        }
    }
}
