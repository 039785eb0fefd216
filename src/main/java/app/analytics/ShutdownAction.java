/*
 * Rx action whose call forces RemoteLogger to upload pending log events.
 */
package app.analytics;

import rx.functions.Action0;

import com.symerex.client.connect.core.log.RemoteLogger;

// Flush events to the remote server.
public class ShutdownAction implements Action0 {
    public ShutdownAction(RemoteLogAppender appender) {
    }
    @Override
    public void call() {
        RemoteLogger.forceUpload();
    }
}
