package core;

import android.util.Log;

/**
 * Tagged logger that the rule engine and the task scheduler trace through. Trace and debug lines
 * are written only while it is enabled; warnings always are.
 */
public class Logger2 {
    public boolean enabled;

    public Logger2(boolean enabled) {
        this.enabled = enabled;
    }

    public void trace(String tag, String message) {
        if (enabled) {
            Log.v(tag, message);
        }
    }

    public void debug(String tag, String message) {
        if (enabled) {
            Log.d(tag, message);
        }
    }

    public void warn(String tag, String message) {
        Log.w(tag, message);
    }
}
