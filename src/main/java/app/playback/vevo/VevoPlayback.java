/*
 * Plays an on-demand video inside a WebView by sending javascript: URLs to a player page and
 * taking its callbacks through a JavaScript bridge. createPlayer inflates the layout, sets up the
 * WebView, registers JsBridge as "NativeInterface", creates the VevoWebPlayer and loads the player
 * URL; VevoWebViewClient then calls loadVideo once that page has finished loading. VevoWebPlayer
 * turns commands such as play, pause, seek and stop into script calls posted to mainHandler.
 * JsBridge callbacks update currentState, seekPending and mediaTime and pass events to the
 * VodPlayer handlers. Commands do nothing until createPlayer has set webView.
 */
package app.playback.vevo;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.media.PlayableParams;
import com.symerex.client.connect.core.media.constants.MediaPlayerState;
import com.symerex.client.mediaengine.CaptionOptions;
import com.symerex.client.mediaengine.MediaException;
import com.symerex.client.mediaengine.PlayerState;
import com.symerex.client.mediaengine.VideoView;
import com.symerex.client.rest.data.VideoOnDemandData;
import com.symerex.client.vending.VendingManager;

import app.base.BoolResources;
import app.base.LayoutIds;
import app.base.ResIds;
import app.analytics.RemoteLogHub;
import app.player.PlayerListener;
import app.player.PlayerUtils;
import app.playback.resolution.PlayerBase;
import app.player.live.PlayableParamsBuilder;
import app.player.live.VodPlayable;
import app.player.live.VodPlayer;
import d.a.a.a.b.analytics.Analytics;

import org.slf4j.Logger;

import static app.util.TextBuilders.newBuilderOf;

/**
 * Plays a video inside a WebView, controlling the player page through JavaScript calls.
 */
public class VevoPlayback extends VodPlayer
{
    /**
     * Tag passed to every RemoteLogHub call in this class.
     */
    public static final String TAG17 = "c";
    public static final Logger LOG = org.slf4j.LoggerFactory.getLogger(VevoPlayback.class);

    /**
     * Null until createPlayer inflates the layout; each posted command checks it again when it
     * runs.
     */
    public WebView webView;

    // member variable that stores information about the current state of the
    // webview video player
    public MediaPlayerState currentState = MediaPlayerState.STOPPED;

    // Set when the page reports that playback started; the resume seek is
    // applied once the page reports the media duration
    public boolean seekPending = false;

    // Latest media time reported by the page
    public int mediaTime;

    // Interface that the webview will call into to send Javascript events
    public final JsBridge jsBridge = new JsBridge();

    public VevoPlayback(VideoOnDemandData vodData, Activity activity, ViewGroup container)
    {
        super(vodData, null, activity, container);
    }

    @Override
    public void resumePlayback() {
        // If a player exists and has already played, resume it in place; otherwise start a new
        // playback from startPosition at normal speed.
        RemoteLogHub.getInstance().log(TAG17, EventConstants.LogLevel.DEBUG, "resumePlayback playbackInstance:{}", new Object[]{mediaPlayer});
        if (mediaPlayer != null && hasPlayed) {
            try {
                mediaPlayer.play();
            } catch (MediaException ex) {
                // Errors are sent to onPlayerError with the exception's errno instead of being
                // thrown to the caller.
                this.onPlayerError(ex.getMessage(), ex.m_errno, null);
            }
        } else {
            startPlayback2(startPosition, 1.0f);
        }
    }

    @Override
    public PlayableParams createParams(long duration) {
        // Copies the shared paramsBuilder, turns off autoplay and sets the channel id to the SKU
        // that VendingManager picks from the item's sku_ids.
        PlayableParamsBuilder builder = ((VodPlayable.VodBuilder)
                new VodPlayable.VodBuilder(activityRef.get().getApplicationContext(), vodData)
                .copyFrom(paramsBuilder)
                .setAutoPlay(false)
                .setChannelId(VendingManager.getInstance().selectSku(vodData.sku_ids)))
                .setStartPosition(vodData.duration);
        // The caller's duration argument becomes startOffset, while the start position above is
        // taken from vodData.duration.
        builder.startOffset = duration;
        // Casts through the builder's clazz back to VodBuilder so that build returns the
        // VOD-specific params.
        return ((VodPlayable.VodBuilder) builder.clazz.cast(builder)).build();
    }

    /**
     * Inflates the webview, wires up its clients and the JavaScript bridge,
     * and loads the player page.
     */
	@Override
	public PlayerListener createPlayer(PlayableParams params, float position) {
		// Clears any earlier player views so that repeated createPlayer calls do not stack
		// WebViews in the container.
		if (container.getChildCount() > 0) {
            container.removeAllViews();
        }

		// Inflate our layout with the webview container
		LayoutInflater inflater = LayoutInflater.from(activityRef.get().getApplicationContext());
		// With attachToRoot true, inflate returns the field container itself, so this local
		// variable is that same parent and findViewById searches it.
		ViewGroup container = (ViewGroup) inflater.inflate(LayoutIds.vevo_webview, this.container, true);

		webView = (WebView) container.findViewById(ResIds.playback_vevo_webView);
		WebSettings settings = webView.getSettings();
		// DOM storage and JavaScript are needed by the player page and the bridge; dropping the
		// gesture requirement lets the page start media without a tap.
		settings.setDomStorageEnabled(true);
		settings.setMediaPlaybackRequiresUserGesture(false);
		settings.setJavaScriptEnabled(true);
		// On tablets, report a tablet user agent
		boolean isTablet = this.webView.getContext().getResources().getBoolean(BoolResources.is_tablet);
		// The user agent is replaced only when the is_tablet resource is true; phones keep the
		// WebView default.
		if (isTablet) {
			settings.setUserAgentString("android-tablet");
		}
		webView.setWebChromeClient(new VevoChromeClient(this));
		webView.setWebViewClient(new VevoWebViewClient(this));
		// The page calls JsBridge methods through the global name NativeInterface, so renaming it
		// cuts off every callback.
		webView.addJavascriptInterface(jsBridge, "NativeInterface");

		String url = PlayerBase.defaultConfig.getVevoPlayerUrl();
		// Assigned before load so that load and later commands have a player to act on.
		mediaPlayer = new VevoWebPlayer();

		// Stats are created with the current count, and the count is then incremented, so the next
		// createPlayer call records a value one higher.
		this.initPlaybackStats(activityRef.get().getApplicationContext(), url, playableParams, PlayerBase.playbackCount);
		PlayerBase.playbackCount += 1;

		try {
			// load calls loadUrl directly; the video request itself follows in
			// VevoWebViewClient.onPageFinished.
			mediaPlayer.load(url, null);
		} catch (MediaException ex) {
			this.onPlayerError(ex.getMessage(), ex.m_errno, null);
		}
		this.updateMediaInfo(playbackStats);
        // Resets the analytics session for the new playback and reports the title, then passes the
        // same event to the playback source if there is one.
        onControlsVisibilityChanged(true, true);
        if (playableParams.getPlaybackSource() != null)
        {
            playableParams.getPlaybackSource().onControlsVisibilityChanged(true, true);
        }
		// The returned VevoWebPlayer is the control surface callers use from here on.
		return mediaPlayer;
	}

    @Override
    public void onControlsVisibilityChanged(boolean show,boolean userTap) {
		// The show flag is ignored. Each call resets the analytics and media-stats playback info
		// and sets the start time stamp.
		Analytics.initSessionInfo();

		// The start position is reported as "0" even when playback resumes from a later point.
		String startPositionTimeMsg = String.valueOf(0);

		Analytics.resetPlayback();

		Analytics.setVideoStartPosition(startPositionTimeMsg);

		RemoteLogHub.getInstance().mediaStats.resetMediaStatsInfo();

		RemoteLogHub.getInstance().mediaStats.VideoStartPosition =  startPositionTimeMsg;
		RemoteLogHub.getInstance().mediaStats.updateMediaStartedTimestamp();

		// The title is set only for user taps, so calls with userTap false leave the previous
		// title in place.
		if(userTap)
		{
            Analytics.setVideoTitle(vodData.name);
		}
	}

    public class JsBridge {

        @JavascriptInterface
        public void onError(String message, String errorCodeString) {
        	LOG.info("onError() : description = {} : errorCode = {}", message, errorCodeString);
        	
        	// Falls back to 0 when the code is not a long: "404" becomes 404, but "abc" or null
        	// becomes 0.
        	long errorCode = 0;
        	try {
        		errorCode = Long.parseLong(errorCodeString);
        	} catch (NumberFormatException e) {
        		LOG.debug( "Exception parsing errorCode" );
        	}
        	LOG.info("state ERROR");
        	// The state is set before the error is reported, so a listener that reads getState
        	// during onPlayerError already sees ERROR.
        	currentState = MediaPlayerState.ERROR;
            onPlayerError(message, errorCode, null);
        }

        @JavascriptInterface
        public void onStarted() {
        	LOG.info("onStarted()");
        	
        	// Arms the one-time resume seek, which the next onMediaDuration call uses.
        	seekPending = true;
            handleStarted();
        }

        @JavascriptInterface
        public void onMediaDuration(int mediaDurationInSeconds) {
        	// Integer division by 1000 before logging and notifyDuration: 215400 becomes 215.
        	int duration = mediaDurationInSeconds / 1000;
        	LOG.info("onMediaDuration() : duration (seconds) = {}", duration);

            // After playback started, seek to the resume position once a duration is known
	        if( seekPending ) {
            	// Cleared before the checks, so each onStarted leads to at most one seek, even if
            	// the duration is reported several times.
            	seekPending = false;

	        	// Seeks only for a positive start position and a positive raw duration; a start
	        	// position of 0 plays from the beginning.
	        	if ( playableParams.getStartPosition() > 0 && mediaDurationInSeconds > 0) {
	        		mainHandler.post(new Runnable() {
						@Override
						public void run() {
	        				// The WebView may have been cleared between posting and running, so it
	        				// is checked again on the main thread.
	        				if (webView != null) {
		        				LOG.debug(newBuilderOf("Seeking to - ").append(playableParams.getStartPosition()).toString());
		        				webView.loadUrl(newBuilderOf("javascript:seekTo(")
		        						.append(playableParams.getStartPosition()).append(");").toString());
		        			}
						}
	        		});
	        	}
	        }

	        // Posted on every call, whether or not a seek was pending.
	        mainHandler.post(new Runnable() {
		        @Override
		        public void run() {
		        	notifyDuration(duration);
		        }
		    });
        }

        @JavascriptInterface
        public void onMediaTimeChanged(int mediaTimeInMsecs) {
        	LOG.info("onMediaTimeChanged({})", mediaTimeInMsecs);
        	
        	// Stored in raw milliseconds; getPosition does not read it and still returns 0.
        	mediaTime = mediaTimeInMsecs; 
        }

        @JavascriptInterface
        public void onADStart(int duration)
        {
        	LOG.info( "onADBegin() : duration = {}", duration );

            // The state stays PLAYING_AD after onADFinish and changes only when onPlaying sets
            // PLAYING_CONTENT.
            currentState = MediaPlayerState.PLAYING_AD;
        		mainHandler.post(new Runnable() {
        	        @Override
        	        public void run() {
        	        	// The ad duration is passed to notifyProgress on the main thread.
        	        	notifyProgress(duration);
        	        }
        	    });
        }

        @JavascriptInterface
        public void onADFinish()
        {
        	LOG.info( "onADEnd()" );

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Only notifies listeners; currentState is not changed here.
                    notifyListeners();
                }
            });
        }

        @JavascriptInterface
    	public void onPlaying()
    	{
        	LOG.info(newBuilderOf("onPlaying(), mCurrentState:").append(currentState).toString());
        	
        	// Any playing event counts as content playback, even one that arrives straight after
        	// an ad.
        	currentState = MediaPlayerState.PLAYING_CONTENT;
        	handlePlaying();
    	}
    	
    	@JavascriptInterface
    	public void onPaused()
    	{
    		LOG.info("onPaused()");
    		
    		currentState = MediaPlayerState.PAUSED;
    		handlePaused();
    	}
    	
    	@JavascriptInterface
    	public void onEndOfMedia()
    	{
    		LOG.info("onEndOfMedia()");

            // currentState is not changed, so getState keeps returning whatever the last state
            // mapped to.
            handleEndOfMedia();
    	}
    	
    	@JavascriptInterface
    	public void onStopped()
    	{
    		LOG.info("onStopped()");
    		
    		// STOPPED is set before cleanupSession runs, and on the bridge thread rather than
    		// through mainHandler.
    		currentState = MediaPlayerState.STOPPED;
    		cleanupSession();
    	}
    	
    	@JavascriptInterface
		public void onBufferingStart() {
			LOG.info("onBuffering()");
			// Buffering does not change currentState.
			notifyBufferingStart();
		}
    }


    /**
     * Implements PlayerListener for the page. Transport commands are posted to mainHandler as
     * javascript: calls and finish later without waiting for the page; the unsupported operations
     * only log an error.
     */
    public class VevoWebPlayer implements  PlayerListener
    {
        @Override
        public void setDataSource(String accessToken)
        {
            RemoteLogHub.getInstance().log(TAG17, EventConstants.LogLevel.ERROR, "updateAccessToken() not supported", new Object[0]);
        }

        @Override
        public void load(String url, VideoView mSurfaceView)
        {
            if (webView != null) {
                webView.loadUrl(url);
            }
        }

        @Override
        public void setCaptionOptions(CaptionOptions captionOptions)
        {
            RemoteLogHub.getInstance().log(TAG17, EventConstants.LogLevel.ERROR, "enableCaptions not supported", new Object[0]);
        }

        @Override
        public void release()
        {
            RemoteLogHub.getInstance().log(TAG17, EventConstants.LogLevel.ERROR, "disableCaptions not supported", new Object[0]);
        }

        @Override
        public String[] getTrackNames()
        {
            return new String[0];
        }

        // Cases are MediaPlayerState ordinals
        @Override
        public PlayerState getState()
        {
            PlayerState vevoState;
            // The cases are ordinal values, so reordering the MediaPlayerState constants silently
            // changes which state maps to PLAY, PAUSED or CLOSED.
            switch (currentState.ordinal())
            {
                case 0:
                case 1:
                case 3:
                case 4:
                    vevoState = PlayerState.PLAY;
                    break;
                case 2:
                    vevoState = PlayerState.PAUSED;
                    break;
                case 5:
                case 6:
                case 7:
                default:
                    vevoState = PlayerState.CLOSED;
            }

            return vevoState;
        }

        @Override
        public long getPosition()
        {
            RemoteLogHub.getInstance().log(TAG17, EventConstants.LogLevel.ERROR, "getPosition() not supported", new Object[0]);
            // Always 0, whatever mediaTime the page has reported.
            return 0;
        }

        @Override
        public float getSpeed()
        {
            RemoteLogHub.getInstance().log(TAG17, EventConstants.LogLevel.ERROR, "getAudioVolume() not supported", new Object[0]);
            // The speed is fixed at 1.0, and setPlaybackSpeed does nothing.
            return 1.0f;
        }

        @Override
        public void play()
        {
            // Throws nothing; the resume happens when the posted script runs, and the page reports
            // it through onPlaying.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (webView != null)
                    {
                        webView.loadUrl("javascript:resume();");
                    }
                }
            });
        }

        @Override
        public void seekTo2(final long msec)
        {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    LOG.debug(newBuilderOf("Seeking to - ").append(msec).toString());
                    if (webView != null)
                    {
                        // msec is written straight into the script, and the page decides how to
                        // read its unit.
                        webView.loadUrl(newBuilderOf("javascript:seekTo(").append(msec).append(");").toString());
                    }
                }
            });
        }

        @Override
        public void loadRange(String url, VideoView mSurfaceView, long msec, long duration) {
            // The seek position and duration are ignored; this behaves like load.
            if (webView != null) {
                webView.loadUrl(url);
            }
        }

        @Override
        public long getDuration()
        {
            return PlayerUtils.durationOf(this);
        }

        @Override
        public void pause() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (webView != null)
                    {
                        webView.loadUrl("javascript:pause();");
                    }
                }
            });
        }

        @Override
        public void stop()
        {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (webView != null)
                    {
                        webView.loadUrl("javascript:stop();");
                        // The session is cleaned up only when a WebView exists, after stop() has
                        // been sent to the page; onStopped may later call cleanupSession again.
                        cleanupSession();
                    }
                }
            });
        }

        @Override
        public void setPlaybackSpeed(float speed)
        {
            // Logs only; the playback speed stays at 1.0.
            RemoteLogHub.getInstance().log(TAG17, EventConstants.LogLevel.ERROR, "setAudioVolume() not supported", new Object[0]);
        }
    }
}
