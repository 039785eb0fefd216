package app.track.model;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * Facts about the device the player runs on, read once by init: model, manufacturer, OS level
 * and the display size in pixels. Until init runs the names are "" and the numbers 0.
 */
public final class DeviceInfo {
    public static String model = "";
    public static String manufacturer = "";
    public static int sdkLevel = 0;
    public static int displayWidth = 0;
    public static int displayHeight = 0;

    private DeviceInfo() {
    }

    /**
     * Calling it again reads everything afresh, so a later call sees the current display size.
     */
    public static void init(Context context) {
        model = Build.MODEL;
        manufacturer = Build.MANUFACTURER;
        sdkLevel = Build.VERSION.SDK_INT;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        displayWidth = metrics.widthPixels;
        displayHeight = metrics.heightPixels;
    }
}
