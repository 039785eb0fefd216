package common.logging;

import android.util.Log;

/**
 * Log helper of the Alexa video-skill client: messages go to logcat under the caller's tag,
 * prefixed by {@link #formatMessage} with the name of the logging thread.
 */
public final class ClientLog {

    private ClientLog() {
    }

    /**
     * Prefixes the message with the current thread name, e.g. "[main] LWA#authorize() success".
     */
    public static String formatMessage(String message) {
        return "[" + Thread.currentThread().getName() + "] " + message;
    }

    public static void debug(String tag, String message) {
        Log.d(tag, formatMessage(message));
    }

    public static void error(String tag, String message) {
        Log.e(tag, formatMessage(message));
    }
}
