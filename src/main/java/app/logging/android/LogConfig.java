package app.logging.android;

import org.apache.log4j.Level;

public class LogConfig {
    public Level level = Level.n;
    /**
     * This pattern adds the date, level and names around the message. simplePattern is only the
     * message and a newline.
     */
    public String conversionPattern = "%d - [%p::%c::%C] - %m%n";
    public String simplePattern = "%m%n";
    public String fileName = "android-log4j.log";
    public int maxBackupIndex = 5;
    /**
     * 524288 is 512 × 1024.
     */
    public long maxFileSize = 524288L;
    public boolean logcatEnabled = true;
    public boolean fileEnabled = true;
    public boolean immediateFlush = true;
    public boolean appendToFile = true;
    public boolean debugEnabled = false;
}
