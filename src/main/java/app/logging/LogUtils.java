package app.logging;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Logcat and stream helpers of the Alexa event classes.
 */
public final class LogUtils {

    private LogUtils() {
    }

    public static void debug(String tag, String message) {
        Log.d(tag, sanitize(message));
    }

    public static void warn(String tag, String message) {
        Log.w(tag, sanitize(message));
    }

    public static void error(String tag, String message) {
        Log.e(tag, sanitize(message));
    }

    /**
     * Makes text safe for a single log line: line breaks and other control characters become
     * spaces, so text taken from a server or URL cannot forge extra log lines. Null gives "null".
     */
    public static String sanitize(String message) {
        if (message == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(message.length());
        for (int i = 0; i < message.length(); i++) {
            char c = message.charAt(i);
            sb.append(Character.isISOControl(c) ? ' ' : c);
        }
        return sb.toString();
    }

    /**
     * Reads the whole stream as UTF-8 text, lines joined with '\n', and closes it. A read error
     * is thrown to the caller; a null stream gives "".
     */
    public static String readStream(InputStream stream) throws IOException {
        if (stream == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                sb.append(line);
            }
        }
        return sb.toString();
    }
}
