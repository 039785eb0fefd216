package app.logging.android;

import org.apache.log4j.Level;

public class LogConfig {
    public Level rootLevel = Level.DEBUG;
    /**
     * This pattern adds the date, level and names around the message. logCatPattern is only the
     * message and a newline.
     */
    public String filePattern = "%d - [%p::%c::%C] - %m%n";
    public String logCatPattern = "%m%n";
    public String crashlyticsPattern = "%m%n";
    public String fileName = "android-log4j.log";
    public int maxBackupSize = 5;
    /**
     * 524288 is 512 × 1024.
     */
    public long maxFileSize = 524288L;
    public boolean useLogCatAppender = true;
    public boolean useCrashlyticsAppender = false;
    public boolean useFileAppender = true;
    public boolean immediateFlush = true;
    public boolean resetConfiguration = true;
    public boolean internalDebugging = false;
}
