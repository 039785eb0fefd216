/*
 * Rx error callbacks that report a failure to load a program from a channel. The report goes to
 * RemoteLogHub at ERROR level under the tag AdobeAnalyticsProxy. There are two shared instances.
 * FIRST_INSTANCE (kind 0) only logs. SECOND_INSTANCE (kind 1) also releases AdobeAnalyticsProxy's
 * event queue after logging.
 */
package unnamed;

import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.media.adobe.AdobeAnalyticsProxy;

import app.analytics.RemoteLogHub;

public final class AdobeProgramLoadErrorHandler implements rx.functions.Action1<Throwable> {
    public static final AdobeProgramLoadErrorHandler FIRST_INSTANCE = new AdobeProgramLoadErrorHandler(0);
    public static final AdobeProgramLoadErrorHandler SECOND_INSTANCE = new AdobeProgramLoadErrorHandler(1);
    public final int kind;

    public AdobeProgramLoadErrorHandler(int i) {
        this.kind = i;
    }

    @Override
    public final void call(Throwable obj) {
        int i = this.kind;
        if (i != 0) {
            if (i == 1) {
                Throwable th2 = (Throwable) obj;
                RemoteLogHub instance = RemoteLogHub.getInstance();
                StringBuilder sb = new StringBuilder();
                sb.append("Failed to load the Program from Channel:");
                // Appends the throwable's toString, so the message carries its class name and text
                // but no stack trace.
                sb.append(th2);
                Object[] objArr = new Object[0];
                if (instance != null) {
                    instance.log("AdobeAnalyticsProxy", EventConstants.LogLevel.ERROR, sb.toString(), objArr);
                    // The queue is released only after the log call. If RemoteLogHub.getInstance
                    // returns null, this branch throws before the release.
                    AdobeAnalyticsProxy.INSTANCE.releaseEventQueue();
                    return;
                }
                throw null;
            }
            throw null;
        }
        Throwable th3 = (Throwable) obj;
        RemoteLogHub instance2 = RemoteLogHub.getInstance();
        StringBuilder sb2 = new StringBuilder();
        // Differs from kind 1 only by the space after the colon and by not releasing the queue.
        sb2.append("Failed to load the Program from Channel: ");
        sb2.append(th3);
        Object[] objArr2 = new Object[0];
        if (instance2 != null) {
            instance2.log("AdobeAnalyticsProxy", EventConstants.LogLevel.ERROR, sb2.toString(), objArr2);
            return;
        }
        throw null;
    }
}
