package app.log;

import android.util.Log;

/**
 * Logcat helper of the Alexa client lifecycle classes; messages carry the logging thread's name
 * (see {@link #formatMessage}).
 */
public final class Logger {

    private Logger() {
    }

    /**
     * Prefixes the message with the current thread name, e.g. "[main] Activity created: X".
     */
    public static String formatMessage(String message) {
        return "[" + Thread.currentThread().getName() + "] " + message;
    }

    public static void d(String tag, String message) {
        Log.d(tag, formatMessage(message));
    }
}
