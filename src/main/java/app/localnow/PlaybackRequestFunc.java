/*
 * Turns a ModelBundle into a one-item Observable of StartSessionResponse by copying the host and
 * session ID from the bundle's host info and adding this device's model, Android ID and the fixed
 * platform "android". When the bundle or its session is null, the Observable emits null instead of
 * a response.
 */
package app.localnow;

import rx.functions.Func1;
import rx.internal.util.ScalarSynchronousObservable;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.mobile.localnow.LocalNowPlaybackActivity;

import app.content.AppUtils;
import app.localnow.session.model.ModelBundle;
import app.localnow.session.model.SessionDetails;
import app.localnow.session.model.StartSessionResponse;

public class PlaybackRequestFunc implements Func1 {
    public final LocalNowPlaybackActivity activity;

    public PlaybackRequestFunc(LocalNowPlaybackActivity activity) {
        this.activity = activity;
    }

    @Override
    public Object call(Object o) {

        // Builds a session response from the received host info; null when none was received.
        ModelBundle bundle = (ModelBundle) o;
        StartSessionResponse sessionResponse = null;
        // A non-null session must carry non-null hostInfo, because the next lines dereference it
        // without a check.
        if (bundle != null && bundle.session != null) {
            sessionResponse = new StartSessionResponse();
            SessionDetails inner = sessionResponse.details;
            inner.host = bundle.session.hostInfo.host;
            inner.sessionId = bundle.session.hostInfo.sessionId;
            inner.deviceModel = AppManager.getDeviceModel();
            // The model comes from AppUtils and deviceModel from AppManager; both are written to
            // the same details object.
            sessionResponse.details.model = AppUtils.getDeviceModel();
            inner = sessionResponse.details;
            inner.platform = "android";
            inner.deviceId = AppUtils.getAndroidId(activity.getApplicationContext());
        }

        // The wrapped value, even a null, is emitted synchronously to each subscriber.
        return ScalarSynchronousObservable.create(sessionResponse);
    }
}
