package app.logging.android;

import android.util.Log;

import b0.a.b.b;
import b0.a.b.h;
import b0.a.b.n;

import org.apache.log4j.Level;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Forwards log4j events to android.util.Log, picking the Log method from the event's level value.
 */
public class AndroidLogAppender extends b {

    public h layout;

    public AndroidLogAppender(h layout) {
        // The tag always uses the pattern %c. The constructor argument goes to a_5 and formats the
        // message.
        this.layout = new n("%c");
        this.a_5 = layout;
    }

    @Override
    public void b(LoggingEvent event) {
        int level = ((Level) event.h).f;

        // 5000 goes to Log.v, 10000 to d, 20000 to i, 30000 to w, 40000 to e and 50000 to wtf. Any
        // other value is dropped.
        switch (level) {
            case (10000):
                // The throwable is passed only when the event carries one.
                if (event.throwableInfo != null)
                    Log.d(layout.a(event), a_5.a(event), event.throwableInfo.f);
                else
                    Log.d(layout.a(event), a_5.a(event));
                break;
            case (20000):
                if (event.throwableInfo != null)
                    Log.i(layout.a(event), a_5.a(event), event.throwableInfo.f);
                else
                    Log.i(layout.a(event), a_5.a(event));
                break;
            case (30000):
                if (event.throwableInfo != null)
                    Log.w(layout.a(event), a_5.a(event), event.throwableInfo.f);
                else
                    Log.w(layout.a(event), a_5.a(event));
                break;
            case (40000):
                if (event.throwableInfo != null)
                    Log.e(layout.a(event), a_5.a(event), event.throwableInfo.f);
                else
                    Log.e(layout.a(event), a_5.a(event));
                break;
            case (50000):
                if (event.throwableInfo != null)
                    Log.wtf(layout.a(event), a_5.a(event), event.throwableInfo.f);
                else
                    Log.wtf(layout.a(event), a_5.a(event));
                break;
            case (5000):
                if (event.throwableInfo != null)
                    Log.v(layout.a(event), a_5.a(event), event.throwableInfo.f);
                else
                    Log.v(layout.a(event), a_5.a(event));
                break;
        }
    }

    @Override
    public void close() {
    }

    @Override
    public boolean a() {
        return true;
    }
}
