/*
 * Forwards log4j events to Android's Log class and picks the Log method from the event's level.
 * Each event is formatted twice. The layout field, with pattern %c for the logger name, gives the
 * tag. The inherited AppenderSkeleton layout, set from the constructor argument, gives the
 * message. If the event carries a throwable, it is passed along so that Logcat prints its stack
 * trace.
 */
package app.logging.android;

import android.util.Log;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Layout;
import org.apache.log4j.PatternLayout;

import org.apache.log4j.Level;
import org.apache.log4j.spi.LoggingEvent;

public class AndroidLogAppender extends AppenderSkeleton {

    /**
     * Shadows the inherited layout field. append reads this field for the tag and super.layout for
     * the message, so swapping the two would put the message text in the tag position.
     */
    public Layout layout;

    public AndroidLogAppender(Layout layout) {
        // The tag always uses the pattern %c. The constructor argument goes to super.layout and formats the
        // message.
        this.layout = new PatternLayout("%c");
        super.layout = layout;
    }

    @Override
    public void append(LoggingEvent event) {
        // Switches on log4j's integer levels: 5000 TRACE goes to Log.v, 10000 DEBUG to Log.d,
        // 20000 INFO to Log.i, 30000 WARN to Log.w, 40000 ERROR to Log.e and 50000 FATAL to
        // Log.wtf. Any other value, such as a custom level, matches no case and the event is not
        // written.
        int level = ((Level) event.level).toInt();

        switch (level) {
            case (10000):
                if (event.getThrowableInformation() != null)
                    Log.d(layout.format(event), super.layout.format(event), event.getThrowableInformation().getThrowable());
                else
                    Log.d(layout.format(event), super.layout.format(event));
                break;
            case (20000):
                if (event.getThrowableInformation() != null)
                    Log.i(layout.format(event), super.layout.format(event), event.getThrowableInformation().getThrowable());
                else
                    Log.i(layout.format(event), super.layout.format(event));
                break;
            case (30000):
                if (event.getThrowableInformation() != null)
                    Log.w(layout.format(event), super.layout.format(event), event.getThrowableInformation().getThrowable());
                else
                    Log.w(layout.format(event), super.layout.format(event));
                break;
            case (40000):
                if (event.getThrowableInformation() != null)
                    Log.e(layout.format(event), super.layout.format(event), event.getThrowableInformation().getThrowable());
                else
                    Log.e(layout.format(event), super.layout.format(event));
                break;
            case (50000):
                if (event.getThrowableInformation() != null)
                    Log.wtf(layout.format(event), super.layout.format(event), event.getThrowableInformation().getThrowable());
                else
                    Log.wtf(layout.format(event), super.layout.format(event));
                break;
            case (5000):
                if (event.getThrowableInformation() != null)
                    Log.v(layout.format(event), super.layout.format(event), event.getThrowableInformation().getThrowable());
                else
                    Log.v(layout.format(event), super.layout.format(event));
                break;
        }
    }

    @Override
    public void close() {
    }

    @Override
    public boolean requiresLayout() {
        return true;
    }
}
