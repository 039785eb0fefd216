package app.localnow.session;

import rx.SingleSubscriber;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.log.event.EventConstants;

import app.analytics.RemoteLogHub;
import app.content.AppUtils;
import app.localnow.session.model.HeartbeatResponse;
import app.localnow.session.model.SessionState;
import app.util.TextBuilders;

import rx.schedulers.Schedulers;

/**
 * Class that handles sending the heartbeat calls.  It includes all of the common information that
 * we've defined, so that the caller just needs to worry about the session status.
 */
public class SessionHeartbeat {
  /** The log tag we'll use for all calls from this class. */
  public static final String logTag = "c";

  /**
   * Sends a single heartbeat call, not processing the response.  It does, however, log a failure, if
   * that happens for some reason.
   *
   * @param sessionIsActive Whether the session is active.
   */
  public void sendHeartbeat(boolean sessionIsActive) {
    // Setup the session state.
    SessionState state = new SessionState();
    state.active = sessionIsActive;
    // The Android ID serves as the session ID, so heartbeats name the same session that the
    // start-session call opened with that ID.
    state.sessionId = AppUtils.getAndroidId(AppManager.getAppContext());

    // Get the other details we need for the call...
    LocalNowConfig config = AppManager.coreManager.getLocalNowConfig();

    // And then build the URL within the API and make the call.
    StringBuilder builder = new StringBuilder();
    TextBuilders.appendTriple(builder, config.baseUrl, "/api/v1/", "appExtSessionState/");
    // The path ends in accountId/sessionId/active, with the Boolean written as "true" or "false".
    String heartbeatUrl = builder.append(config.accountId).append("/").append(state.sessionId)
        .append("/").append(state.active).toString();

    // The response body is ignored. Both outcomes only log and unsubscribe, so the caller never
    // learns whether a heartbeat failed.
    config.api.sessionHeartbeat(heartbeatUrl, config.authToken)
        .subscribeOn(Schedulers.io())
        .subscribe(
            new SingleSubscriber<HeartbeatResponse>() {
              @Override
              public void onError(Throwable e) {
                RemoteLogHub.getInstance()
                    .log(
                        logTag,
                        EventConstants.LogLevel.ERROR,
                        TextBuilders.appendThrowableMessage(e, TextBuilders.newBuilderOf("Heartbeat failed; message: ")));
                unsubscribe();
              }

              @Override
              public void onSuccess(HeartbeatResponse response) {
                RemoteLogHub.getInstance().log(logTag, EventConstants.LogLevel.INFO, "heartbeat complete");
                unsubscribe();
              }
            });
  }
}
