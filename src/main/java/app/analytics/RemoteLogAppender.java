package app.analytics;

import org.apache.log4j.Logger;

import com.symerex.client.connect.core.log.RemoteLoggerAppender;

import app.logging.android.LogConfig;

public class RemoteLogAppender extends LogConfig {
    public boolean immediateFlush2 = true;
    // Write an entry on one line and indicate the end of each entry with a newline
    public String pattern = "%m%n";

    public boolean isRemoteLoggerAttached() {
        // True only when looking up RemoteLoggerAppender.tag through Logger.getRootLogger() returns non-null.
        return Logger.getRootLogger().getAppender(RemoteLoggerAppender.tag) != null;
    }
}
