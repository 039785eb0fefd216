package app.analytics;

import c0.e0.a;

import com.symerex.client.connect.core.log.RemoteLogger;

// Flush events to the remote server.
public class ShutdownAction implements a {
    public ShutdownAction(RemoteLogAppender appender) {
    }
    @Override
    public void call() {
        // Forces the remote logger to upload; the appender passed to the constructor is not kept.
        RemoteLogger.forceUpload();
    }
}
