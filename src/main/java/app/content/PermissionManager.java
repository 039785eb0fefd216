/*
 * Runs a permission flow before the app continues. requestPermissions shows a PermissionDialog
 * whose button either asks Android for the missing permissions or sends the user to system
 * settings. The activity must pass the system's answer to onRequestPermissionsResult. The static
 * requiredPermissions list is filled by the constructor and narrowed by checkCriticalPermissions.
 * flowInProgress blocks a second flow until launchApplication or the settings path ends the
 * current one, and the stored callback fires at most once.
 */
package app.content;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import rx.Completable;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.featureflags.FeatureFlags;
import com.symerex.client.connect.core.log.event.EventConstants;

import app.alert.BaseAlert;
import app.analytics.RemoteLogHub;
import app.base.AppServices;
import app.image.PermissionDialog;
import app.settings.AppConfigOverrides;
import app.track.model.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class PermissionManager {

    /**
     * Set when a flow starts and cleared only by launchApplication or the settings branch; a
     * denial keeps it set while the overlay is shown again.
     */
    public boolean flowInProgress;

    // 1 - the dialog asks for the permissions, 2 - the dialog sends the user to the system settings
    public int dialogMode;
    public static PermissionManager instance;
    public PermissionDialog dialog;
    public PermissionCallback callback;
    /**
     * Static and appended to by the constructor, so it is filled once through getInstance;
     * checkCriticalPermissions may replace it with a shorter list.
     */
    public static List<String> requiredPermissions = new ArrayList<>();
    public static final Object lock = new Object();

    public PermissionManager() {
        if (Build.VERSION.SDK_INT < 23) {
            requiredPermissions.add(Manifest.permission.GET_ACCOUNTS);
        }
        // Location is asked for only off TV, and only when the override, the feature flag or the
        // client config enables the location check.
        if(!AppManager.isTv()){
            if (Boolean.TRUE == AppConfigOverrides.LocationOverrides.getDynamicLocationCheck() ||
                    FeatureFlags.getEnableLocationCheck() || AppServices.getClientConfig().getBoolean("enable_dynamic_location")) {
                requiredPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
        }
    }


    /**
     * The second null test inside the lock stops two threads that both saw null from each building
     * an instance.
     */
    public static PermissionManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new PermissionManager();
                }
            }
        }
        return instance;
    }

    /**
     * The callback is stored at call time, before the in-progress check; the rest runs only when
     * the returned Completable is subscribed, on the main thread.
     */
    public Completable requestPermissions(final Activity activity, PermissionCallback callback) {
        this.callback = callback;
        return Completable.fromAction(() -> {
                if(flowInProgress) {
                    RemoteLogHub.getInstance().log("q0", EventConstants.LogLevel.DEBUG, "Permission check flow is already in progress so preventing new flow");
                    return;
                }
                flowInProgress = true;
                RemoteLogHub.getInstance().log("q0", EventConstants.LogLevel.DEBUG, "displaying permission info screen to user");

                dialogMode = 1;
                // A don't-ask-again state saved by onRequestPermissionsResult opens the dialog
                // straight in settings mode.
                boolean dontAskAgainPermissionMode = Preferences.getInstance().preferences.getBoolean("dont_ask_again_permission_mode", false);

                if(dontAskAgainPermissionMode)
                    dialogMode = 2;
                showPermissionOverlay(activity);
            }).subscribeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }

    public final void showPermissionOverlay(final Activity activity) {
        RemoteLogHub.getInstance().log("q0", EventConstants.LogLevel.DEBUG, "Showing permission overlay. Dialog Mode - "+dialogMode);
        // The handler ignores which button was pressed and reads dialogMode when clicked, not when
        // the dialog was built.
        BaseAlert.ButtonClickListener listener = buttonId -> {
            if(1 == dialogMode){
                RemoteLogHub.getInstance().log("q0", EventConstants.LogLevel.DEBUG, "User pressed Give Permission button, requesting all critical permissions");
                // Request code 1 is the one onRequestPermissionsResult checks; with nothing left
                // to ask, the flow succeeds at once.
                if (!requiredPermissions.isEmpty())
                    androidx.core.app.ActivityCompat.requestPermissions(activity, requiredPermissions.toArray(new String[requiredPermissions.size()]), 1);
                else
                    launchApplication();
            }else if(2 == dialogMode){
                RemoteLogHub.getInstance().log("q0", EventConstants.LogLevel.DEBUG, "User Open System setting from permission overlay");
                RemoteLogHub.getInstance().log("q0", EventConstants.LogLevel.DEBUG, "Starting settings activity");
                if (dialog != null) {
                    dialog.dismiss();
                }
                flowInProgress = false;
                // Clearing the callback after onOpenSettings keeps a later launchApplication from
                // also calling onSuccess.
                if(callback!=null){
                    callback.onOpenSettings();
                    callback = null;
                }
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", activity.getApplication().getApplicationInfo().packageName, null);
                intent.setData(uri);
                // Opens this app's details page when some activity resolves it, otherwise the
                // general settings screen.
                if (!(activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)).isEmpty())
                    activity.startActivity(intent);
                else {
                    intent = new Intent(Settings.ACTION_SETTINGS);
                    activity.startActivity(intent);
                }
                RemoteLogHub.getInstance().log("q0", EventConstants.LogLevel.DEBUG, "Closing application");
                AppUtils.closeApp();
            }
        };
        // A new dialog replaces the field each time, and its mode is fixed from dialogMode at this
        // moment.
        dialog = new PermissionDialog(activity, dialogMode, listener);
        dialog.showPermissionOverlay(activity);
    }

    public final void launchApplication() {
        RemoteLogHub.getInstance().log("q0", EventConstants.LogLevel.DEBUG, "Launching application");
        flowInProgress = false;
        // Nulling the callback makes onSuccess fire once per request.
        if(callback!=null){
            callback.onSuccess();
            callback = null;
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, final Activity activity) {
        // Only answers to the request made in showPermissionOverlay are handled; other codes are
        // ignored.
        if (requestCode == 1) {
            boolean isAllPermissionsGiven = true;
            // An empty grantResults leaves isAllPermissionsGiven true and so launches the
            // application.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    RemoteLogHub.getInstance().log("q0", EventConstants.LogLevel.DEBUG, "{} permission is DENIED by user", permissions[i]);
                    isAllPermissionsGiven = false;
                    // After a denial, a false rationale result means the system will not prompt
                    // again. The flow therefore switches to settings mode and saves that choice
                    // for later flows.
                    if (!androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                        dialogMode = 2;
                        Preferences.getInstance().setDontAskAgainPermissionMode(true);
                    }
                }
            }

            if (isAllPermissionsGiven) {
                launchApplication();
            } else {
                RemoteLogHub.getInstance().log("q0", EventConstants.LogLevel.DEBUG, "Critical permissions are denied, hence showing permission overlay again.");
                // The overlay reappears in whatever mode the loop left, e.g. mode 2 if any
                // permission was permanently denied.
                showPermissionOverlay(activity);
            }
        }
    }

    /**
     * Check for critical permission and if ungranted add to check
     * @return
     * true when all critical permissions are allowed.
     * else false
     */
    public boolean checkCriticalPermissions(){

        List<String> permitions = new ArrayList<>();
        for(String permission : requiredPermissions){
            int permissionGranted = androidx.core.content.ContextCompat.checkSelfPermission(AppManager.getAppContext(), permission);
            if(permissionGranted == PackageManager.PERMISSION_DENIED) {
                permitions.add(permission);
                RemoteLogHub.getInstance().log("q0", EventConstants.LogLevel.DEBUG, "Critical permission {} is not granted", permission);
            }
        }

        // Narrowing the static list makes later requests and checks cover only what was missing.
        // For example, with GET_ACCOUNTS granted and ACCESS_FINE_LOCATION denied, the list becomes
        // just ACCESS_FINE_LOCATION and false is returned.
        if(StringUtils.isNotEmpty(permitions)){
            requiredPermissions = permitions;
            return  false;
        }
        RemoteLogHub.getInstance().log("q0", EventConstants.LogLevel.DEBUG, "All critical permissions are already granted by user");
        // With everything granted, the saved don't-ask-again state is cleared so the next flow
        // starts in request mode.
        Preferences.getInstance().setDontAskAgainPermissionMode(false);
        return true;
    }

    /**
     * At most one of these is called per flow: onSuccess when permissions are in place,
     * onOpenSettings when the user is sent to system settings.
     */
    public interface PermissionCallback{
        void onSuccess();
        void onOpenSettings();
    }
}
