/*
 * Holds the app's version, split from its version name, and the OS SDK level. It also keeps a map
 * of media classes that is consulted to describe how well a class is supported. The single
 * instance is created lazily on first use.
 */
package app.content;

import android.os.Build;

import com.symerex.client.connect.core.AppManager;

import java.util.HashMap;
import java.util.Map;

public class MediaSupport {

    public static MediaSupport sInstance;
    public int majorVersion = 7;
    public int minorVersion = 0;
    public int patchVersion = 0;
    public int sdkVersion;
    public Map<String, MediaClass> mediaClasses;

    public MediaSupport() {
        mediaClasses = new HashMap<>();
        String versionStr = AppUtils.getAppVersionName(AppManager.getAppContext());
        // The name is split into at most three parts, so 8.1.2 gives 8, 1, 2 and 8 alone gives 8,
        // 0, 0. A part that is not a plain integer throws NumberFormatException.
        String[] versionStrSplit = versionStr.split("\\.", 3);
        if (versionStrSplit.length > 0)
            majorVersion = Integer.parseInt(versionStrSplit[0]);
        if (versionStrSplit.length > 1)
            minorVersion = Integer.parseInt(versionStrSplit[1]);
        if (versionStrSplit.length > 2)
            patchVersion = Integer.parseInt(versionStrSplit[2]);
        sdkVersion = Build.VERSION.SDK_INT;
    }

    public static MediaSupport getInstance() {
        if (sInstance == null) {
            sInstance = new MediaSupport();
        }
        return sInstance;
    }

    public String getSupportStatus(String mediaClassName) {
        if (mediaClasses.containsKey(mediaClassName)) {
            MediaClass mediaClass = mediaClasses.get(mediaClassName);
            if (mediaClass != null) {
                if (mediaClass.supportedByApp && mediaClass.supportedByOs) {
                    return "media class is supported";
                } else if (!mediaClass.supportedByOs) {
                    return "media class not supported by OS";
                } else if (!mediaClass.supportedByApp) {
                    return "media class not supported by Current App Version";
                }
            }
        }
        // Also returned for an unknown name or a null entry.
        return "media class not supported at all";
    }

    public class MediaClass {
        public String name;
        public boolean supportedByOs;
        public boolean supportedByApp;
    }
}
