/*
 * Starts a LocalNow/WeatherScan stream session and drives its heartbeats through the
 * PlayerController methods. play builds the start-session URL from the shared LocalNowConfig, runs
 * the API call on the io scheduler, then blocks on startLatch until one subscriber callback
 * records started. On success it stores the server's heartbeat interval and writes the stream URL
 * into the ExternalUrlPlayable. getDuration reports that interval in milliseconds, playAt sends an
 * active heartbeat and prepare an inactive one. play should run before getDuration, or the
 * 60-second default is reported.
 */
package app.localnow.session;

import rx.SingleSubscriber;
import rx.functions.Func1;
import rx.Single;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.media.PlayableParams;

import app.analytics.RemoteLogHub;
import app.content.AppUtils;
import app.localnow.session.model.StartSessionResponse;
import app.player.live.ExternalUrlPlayable;
import app.playback.api.PlayerController;
import app.util.TextBuilders;

import java.util.concurrent.CountDownLatch;

import rx.schedulers.Schedulers;

/**
 * PlayerController for LocalNow and WeatherScan streams. Uses {@link ExternalUrlPlayable} to
 * facilitate playback and to prepare for heartbeat calls.
 */
public class LocalNowStreamSession implements PlayerController {
  /** The log tag we'll use for all calls from this class. */
  public static final String logTag = "d";
  public String contentId;
  public String providerId;
  public boolean started;
  /**
   * Default used until a start-session response overwrites it, so getDuration returns 60000 before
   * then.
   */
  public int heartbeatIntervalSeconds = 60;
  /**
   * Recreated with a count of one on each play call; the onSuccess or onError callback releases
   * it.
   */
  public CountDownLatch startLatch;

  /**
   * Constructor.
   *
   * @param content The LocalNow/Weatherscan content ID for the channel to be used.
   * @param provider The LocalNow/Weatherscan provider ID for the channel to be used.
   */
  public LocalNowStreamSession(String content, String provider) {
    this.contentId = content;
    this.providerId = provider;
  }

  @Override
  public PlayerController.Result play(PlayableParams params) {
    Result result;
    // Only an ExternalUrlPlayable has a description field to receive the stream URL; any other
    // type fails with 401.
    if (params instanceof ExternalUrlPlayable) {
      // Setup our request and make the call.
      String contentId = this.contentId;
      String providerId = this.providerId;
      String deviceName = AppManager.getDeviceModel();
      String shortDevice = AppUtils.getDeviceModel();
      String session = AppUtils.getAndroidId(AppManager.getAppContext());

      // And then build the URL within the API, make the call, and process the response.
      startLatch = new CountDownLatch(1);
      LocalNowConfig config = AppManager.coreManager.getLocalNowConfig();

      StringBuilder builder = new StringBuilder();
      // Resulting URL shape:
      // {baseUrl}/api/v1/appExtStartSession/{accountId}/{providerId}/{contentId}.
      TextBuilders.appendTriple(builder, config.baseUrl, "/api/v1/", "appExtStartSession/");
      TextBuilders.appendFour(builder, config.accountId, "/", providerId, "/");
      String startSessionUrl = builder.append(contentId).toString();

      config.api.startSession(startSessionUrl, config.authToken, session, deviceName, "android", shortDevice)
          .subscribeOn(Schedulers.io())
          .flatMap(
              new Func1<StartSessionResponse, Single<Boolean>>() {
                @Override
                public Single<Boolean> call(StartSessionResponse response) {
                  Single<Boolean> success;
                  // A null response becomes false rather than an error, so onSuccess sets started
                  // to false and play returns the 500 failure.
                  if (response != null) {
                    // Written on the io thread; play reads the result only after the latch is
                    // released.
                    LocalNowStreamSession.this.heartbeatIntervalSeconds = response.info.heartbeatIntervalSeconds;
                    ((ExternalUrlPlayable) params).description = response.info.url;
                    success = Single.just(true);
                  } else {
                    success = Single.just(false);
                  }

                  return success;
                }
              })
          .subscribe(
              new SingleSubscriber<Boolean>() {
                @Override
                public void onError(Throwable e) {
                  RemoteLogHub.getInstance()
                      .log(
                          logTag,
                          EventConstants.LogLevel.ERROR,
                          TextBuilders.appendThrowableMessage(e, TextBuilders.newBuilderOf("Start Session failed; retrofit message: ")));

                  // The error path must also count down, or play would stay blocked in await.
                  started = false;
                  startLatch.countDown();
                  unsubscribe();
                }

                @Override
                public void onSuccess(Boolean success) {
                  started = success;
                  startLatch.countDown();
                  unsubscribe();
                }
              });

      // Need to wait here for the call to return.
      try {
        // Blocks the calling thread until the start-session call succeeds or fails.
        startLatch.await();
      } catch (InterruptedException e) {
        // An interrupt ends the wait early and play reports the 500 failure.
        started = false;
        RemoteLogHub.getInstance().log(logTag, EventConstants.LogLevel.WARN, "[LocalNowStreamSession] InterruptedException!");
      }

      // For example, started false yields a failure carrying error code 500 and STRMGR500.
      result = (started) ? Result.success() : Result.failure(new Result.Error(500, "STRMGR500"));
    } else {
      RemoteLogHub.getInstance()
              .log(logTag, EventConstants.LogLevel.ERROR, "Must pass an instance of ExternalURLPlayableParams for external playback");
      result = Result.failure(new PlayerController.Result.Error(401, "STRMGR401"));
    }

    return result;
  }

  @Override
  public void prepare(PlayableParams params, long milestones) {
    RemoteLogHub.getInstance().log(logTag, EventConstants.LogLevel.DEBUG, "[LocalNowStreamSession] release");
    // False puts "false" in the last path segment of the heartbeat URL, marking the session
    // inactive.
    new SessionHeartbeat().sendHeartbeat(false);
  }

  @Override
  public long getDuration() {
    RemoteLogHub.getInstance().log(logTag, EventConstants.LogLevel.DEBUG, "[LocalNowStreamSession] getHeartbeatIntervalMS");
    // Integer multiply; for example, a server interval of 30 gives 30000.
    return heartbeatIntervalSeconds * 1000;
  }

  @Override
  public Result playAt(PlayableParams params, long offset) {
    RemoteLogHub.getInstance().log(logTag, EventConstants.LogLevel.DEBUG, "[LocalNowStreamSession] sendHeartBeat");
    // Fire-and-forget: success is returned before the heartbeat completes, and a heartbeat failure
    // is only logged.
    new SessionHeartbeat().sendHeartbeat(true);
    return PlayerController.Result.success();
  }

  @Override
  public String getCurrentUrl() {
    // The stream URL is kept only in the playable's description, not here.
    return "";
  }
}
