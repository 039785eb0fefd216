/*
 * Starts the frame-rate overlay and keeps it tied to app visibility. All state is static, so every
 * instance shares one config, overlay and meter, though each constructor call replaces the config.
 * start may first send the user to grant draw-over permission and return. After that, the first
 * call measures the display, builds the overlay and meter, starts the frame loop and hooks the
 * shared foreground tracker. The overlay then fades in and out with the app, while later calls
 * only show the existing overlay.
 */
package app.ui.fps;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.Choreographer;
import android.view.Display;
import android.view.WindowManager;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.util.tinydancer.FPSConfig;

import app.util.TextBuilders;

public class FpsMonitor {
    public static FPSConfig config;

    public static FpsOverlay overlay;

    public static FpsMeter frameLoop;

    public static ForegroundTracker.Listener overlayListener = new ForegroundTracker.Listener() {
        @Override
        public void onAppForeground() {
            overlay.show();
        }

        @Override
        public void onAppBackground() {
            overlay.hide(false);
        }
    };

    public FpsMonitor() {
        config = new FPSConfig();
    }

    /**
     * Shows the overlay, first asking for the draw-over permission where needed.
     * @param app context
     */
    public void start(Context app) {
        boolean r = false;
        if (!AppManager.isTv()) {
            // Check if Android M or higher
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(app)) {
                    Intent myIntent = new Intent(
                            Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse(TextBuilders.newBuilder("package:").append(app.getPackageName()).toString()));
                    myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    app.startActivity(myIntent);
                    r = true;
                }
            }
        }

        if (r) {
            return;
        }
        if (overlay != null) {
            overlay.show();
        } else {
            WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            // A 60 Hz display gives a period of 1000 / 60 ≈ 16.67 ms; the division is in float
            // because getRefreshRate returns a float.
            config.deviceRefreshRateInMs = 1000 / display.getRefreshRate();
            config.refreshRate = display.getRefreshRate();

            overlay = new FpsOverlay((Application)app.getApplicationContext(), config);
            frameLoop = new FpsMeter(config, overlay);
            Choreographer.getInstance().postFrameCallback(frameLoop);
            Application a = (Application) app.getApplicationContext();
            // The tracker is created and registered once per process, then reused.
            if (ForegroundTracker.instance == null) {
                a.registerActivityLifecycleCallbacks(ForegroundTracker.instance = new ForegroundTracker());
            }
            ForegroundTracker.instance.listeners.add(overlayListener);
        }
    }
}
