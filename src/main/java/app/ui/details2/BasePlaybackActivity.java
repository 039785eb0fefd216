/*
 * Adds inline video playback and a watch-progress bar to a detail screen built on
 * BaseDetailActivity. setupViews finds the image, progress bar and player container, and may start
 * the inline player from an intent extra. When autoPlay is set and the screen is not stopped,
 * postPlaybackStart posts a task that creates an InlinePlayerLayout, binds it to views found by
 * id, builds a playback URI and starts the fragment. When the player reports through onProgress,
 * the screen restores savedContent, hides the player, shows the image again and clears
 * playbackHandler. A null playbackHandler means no inline player is active.
 */
package app.ui.details2;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.TimingLogger;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.ui.alert.ErrorType;
import com.symerex.client.connect.mobile.details.ChannelDetailsActivity;
import com.symerex.client.connect.mobile.localnow.LocalNowPlaybackActivity;
import com.symerex.client.connect.mobile.playback.MobilePlaybackFragment;
import com.quadro.tv.platform.R;

import app.content.util.ContentUtils;
import app.analytics.RemoteLogHub;
import app.captions.ReceiverOwner;
import app.playback.resolution.PlaybackTimingState;
import app.captions.MediaSessionManager;
import app.media.session.PlaybackOptions;
import app.playback.session.PlaybackSessionModel;
import app.alert.ErrorAlert;
import app.content.AppUtils;
import d.a.a.recents.RecentsRepository;
import d.a.a.a.c.playback.InlinePlayerLayout;
import d.a.a.a.c.playback.InlinePlayerSlideListener;
import d.a.a.a.c.playback.PlaybackFlowController;
import app.recording.list.RecordingPresenterFactory;
import com.symerex.client.connect.mobile.recordings.DetailActivityRecordingDelegate;

public abstract class BasePlaybackActivity extends BaseDetailActivity implements InlinePlayerLayout.ProgressCallback {
    public ContentData currentContent;
    public InlinePlayerLayout playbackHandler;
    public FrameLayout playbackContainer;
    public ProgressBar progressBar;
    public ImageView detailImage;
    /**
     * The content that was set up for playback. Error dismissal and onProgress copy it back into
     * currentContent.
     */
    public ContentData savedContent = null;
    /**
     * Binds the record buttons of the detail rows. Recording progress and dialogs are shown on
     * this activity.
     */
    public final RecordingPresenterFactory actionHandler =
            new RecordingPresenterFactory(new DetailActivityRecordingDelegate(this), this);
    /**
     * save the current content and start playback for it
     */
    public void resetContent(){
        // Records what is being played before starting, so it can be restored after playback or an
        // error.
        savedContent = currentContent;
        PlaybackFlowController.startPlayback(BasePlaybackActivity.this,savedContent);
    }
    /**
     * setup the playbackHandler
     */
    public final void startPlaybackHandler(){
        // Each call builds a new layout and overwrites playbackHandler. The detail image and
        // progress bar are hidden while the player container is shown.
        playbackHandler = new InlinePlayerLayout(this,this,actionHandler.model);
        setImageVisible(false);
        if(progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if(playbackContainer!=null){
            playbackContainer.setVisibility(View.VISIBLE);
        }

    }

    // Uses the live player position when this content is playing, else the saved resume position
    public final void updateProgress(long duration) {
        // With no player, the position is 0, so the saved resume position is used. With a player,
        // it starts at -1 and becomes the session position in seconds only when the session plays
        // this contentId. A non-matching session leaves -1, and the bar is not touched.
        long currentPosition;
        if (playbackHandler != null) {
            String id = contentId;
            MobilePlaybackFragment playbackFragment = playbackHandler.playbackFragment;
            currentPosition = -1L;
            if (playbackFragment != null) {
                PlaybackSessionModel session = playbackFragment.getPlaybackSession();
                ContentData sessionContent;
                if (session != null) {
                    sessionContent = session.getPlaybackContent();
                } else {
                    sessionContent = null;
                }
                if (id != null && session != null && sessionContent != null && id.equals(sessionContent.contentId)) {
                    MediaSessionManager mediaSessionHelper = playbackFragment.mediaSessionHelper;
                    if (mediaSessionHelper != null) {
                        PlaybackStateCompat playbackState = mediaSessionHelper.mediaController.getPlaybackState();
                        // The position is in milliseconds, so it is divided by 1000. A position
                        // under 1000 ms becomes 0, which falls through to the saved resume
                        // position below.
                        currentPosition = playbackState.getPosition() / 1000;
                    }
                }
            }
        } else {
            currentPosition = 0L;
        }
        if (currentPosition == 0L){
            RecentsRepository recentsHandler = AppManager.instance.getRecentsRepository();
            String id;
            long savedProgress;
            if (recentsHandler != null && (id = contentId) != null) {
                savedProgress = recentsHandler.getResumePosition(id);
            } else {
                savedProgress = 0L;
            }
            if(progressBar!=null) {
                // Example: a saved position of 300 with a duration of 1200 gives 300*100/1200 = 25
                // percent. Values outside the range from 0 to duration give 0, which also avoids
                // dividing by a zero duration.
                int progress = 0L < savedProgress && savedProgress < duration ? (int) (savedProgress * 100L / duration) : 0;
                progressBar.setProgress(progress);
            }
        }


    }
    public void setImageVisible(boolean visible) {
        if(detailImage != null)
            detailImage.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
    @Override
    public ErrorAlert.ErrorDismissListener getOnErrorListener(){
        // Dismissing a playback error puts the saved content back as current and closes any inline
        // player.
        return new ErrorAlert.ErrorDismissListener() {
            @Override
            public void onUserDismissedError(ErrorType errorType) {
                if(savedContent!=null) {
                    currentContent = savedContent;
                }
                if(playbackHandler!=null) {
                    playbackHandler.closePlayer();
                }
            }
        };
    }
    @Override
    public void onBackPressed() {
        // If the inline player is open and closePlayer reports that it closed, back closes the
        // player instead of leaving. The screen then finishes only when the intent asks for that.
        if(playbackHandler == null || !playbackHandler.closePlayer()){
            super.onBackPressed();
        }else{
            closeOnPlaybackEnded();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Acts only on mobile while the player is full screen. Portrait returns it to the inline
        // layout.
        if(playbackHandler != null){
            if (AppManager.isMobile()) {
                MobilePlaybackFragment playbackFragment = playbackHandler.playbackFragment;
                if (playbackFragment != null && playbackFragment.playbackMode == MobilePlaybackFragment.PlaybackMode.FULL_SCREEN) {
                    int orientation = newConfig.orientation;
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        playbackHandler.restoreInlineLayout();
                    } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        // in landscape the video view fills the whole screen
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        // In landscape the video view is made to fill its parent. A slide listener
                        // with 250 is attached and runs on the next global layout.
                        playbackHandler.videoView.setLayoutParams(params);
                        playbackHandler.videoView.getViewTreeObserver().addOnGlobalLayoutListener(new InlinePlayerSlideListener(playbackHandler, 250));
                    }
                }
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // The screen resets and reloads only when content was already loaded, autoplay is off and
        // the content id no longer matches. Any player is released in every case, and playback is
        // queued again, which only acts when autoPlay is set.
        super.onNewIntent(intent);
        //if id has changed
        if(currentContent !=null && !currentContent.contentId.equals(contentId) && contentLoaded && !autoPlay){
            currentContent = null;
            contentLoaded = false;
            setImageVisible(false);
            showLoading(true);
            resetViews();
            loadData();
        }
        releasePlayer();
        postPlaybackStart();
    }
    @Override
    public void onResume() {
        super.onResume();
        if(contentId != null) {
            if (currentContent != null) {
                // The content's startTime is passed as the duration argument. With no content yet,
                // 0 is passed, so the bar is set to 0.
                updateProgress(currentContent.startTime);
            } else {
                updateProgress(0);
            }
        }
    }
    @Override
    public void refreshUI(String newContentTitle) {
        // The title argument is not used here. Only the progress bar is refreshed.
        if(currentContent != null) {
            ContentData content = currentContent;
            updateProgress(currentContent==null?0:content.startTime);
        }
    }

    @Override
    public void setupViews() {
        super.setupViews();
        // The image and progress bar are looked up only on mobile. Elsewhere they stay null, and
        // every method here skips them through its null checks.
        if(AppManager.isMobile()){
            detailImage = findViewById(R.id.primary_detail_image);
            progressBar = findViewById(R.id.info_module_progressbar);
        }
        playbackContainer = findViewById(R.id.playback_fragment_container);
        // load playback
        if(getIntent() != null && getIntent().getBooleanExtra("should_start_playback",false)){
            // The intent can ask for the inline player as soon as the views exist.
            startPlaybackHandler();
        }
    }

    public final void closeOnPlaybackEnded(){
        // Finishes only when the intent asked for the screen to close once playback ends.
        if(getIntent() != null && getIntent().getBooleanExtra("close_details_on_playback_ended",false)){
            finish();
        }
    }
    // Stops and Pauses the player if present;
    public void releasePlayer() {
        // Pauses and then stops the fragment's session. playbackHandler itself is kept.
        if (playbackHandler != null) {
            MobilePlaybackFragment playbackFragment = playbackHandler.playbackFragment;
            if (playbackFragment != null) {
                playbackFragment.pauseSession();
                playbackFragment.stopPlayback();
            }
        }
    }

    public void postPlaybackStart(){
        // Posting through a Handler on the current thread's looper defers the start until the
        // current callback, such as onNewIntent, has returned.
        if(autoPlay && !stopped){
            new Handler().post(new Runnable(){
                @Override
                public void run(){
                    // Content whose refType is "shared_ref", in any case, is never auto-played.
                    if (currentContent != null && !"shared_ref".equalsIgnoreCase(currentContent.refType)) {
                        // Only the first auto-played content is kept, so a later start does not
                        // overwrite what error dismissal restores.
                        if(savedContent==null) {
                            savedContent = currentContent;
                        }
                        PlaybackTimingState playbackTimingState = new PlaybackTimingState(currentContent);
                        startPlaybackHandler();
                        InlinePlayerLayout handler = playbackHandler;
                        MobilePlaybackFragment previousFragment = handler.playbackFragment;
                        // If the layout already holds a fragment, its session is paused before the
                        // fragment is looked up again.
                        if (previousFragment != null) {
                            previousFragment.pauseSession();
                        }
                        // bind the inline player to the views of this screen
                        handler.fullScreenContainer = (FrameLayout) handler.activity.findViewById(R.id.full_screen_inline_parent_container);
                        handler.fragmentContainer = (FrameLayout) handler.activity.findViewById(R.id.playback_fragment_container);
                        Activity activity = handler.activity;
                        // The playback fragment is found through the support fragment manager,
                        // which only a FragmentActivity provides.
                        if (!(activity instanceof FragmentActivity)) {
                            throw new IllegalStateException("MobilePlaybackHandler Required Activity should be a child of FragmentActivity");
                        }
                        // The fragment must already be added under the playback_fragment tag.
                        // Otherwise it is null and the check below fails.
                        handler.playbackFragment = (MobilePlaybackFragment) ((FragmentActivity) activity).getSupportFragmentManager()
                                .findFragmentByTag(handler.activity.getString(R.string.playback_fragment));
                        handler.fragmentContainerParent = (ViewGroup) handler.activity.findViewById(R.id.playback_fragment_container_parent);
                        handler.videoView = (ViewGroup) handler.activity.findViewById(R.id.playback_video_view);
                        RecyclerView detailsView = handler.detailsRecyclerView = (RecyclerView) handler.activity.findViewById(R.id.details_recycler_view);
                        Activity hostActivity;
                        // The fragment container, fragment, container parent and full-screen
                        // container are all required. The details RecyclerView is required unless
                        // the host is a ChannelDetailsActivity or a LocalNowPlaybackActivity.
                        if (handler.fragmentContainer != null && handler.playbackFragment != null && handler.fragmentContainerParent != null && handler.fullScreenContainer != null
                                && (detailsView != null || (hostActivity = handler.activity) instanceof ChannelDetailsActivity || hostActivity instanceof LocalNowPlaybackActivity)) {
                            MobilePlaybackFragment playbackFragment = handler.playbackFragment;
                            playbackFragment.playbackLayout = handler;
                            playbackFragment.sessionListener = handler.sessionListener;
                            Uri uri;
                            // If building the URI throws IllegalArgumentException, the error is
                            // logged and no playback starts, but the handler created above stays
                            // in place with its container visible.
                            try {
                                uri = ReceiverOwner.createPlaybackUri(playbackTimingState);
                            } catch (IllegalArgumentException e) {
                                RemoteLogHub.getInstance().log("MobilePlaybackHandler", EventConstants.LogLevel.ERROR,
                                        "exception in getting uri to startPlayback: {}", new Object[]{e});
                                return;
                            }
                            TimingLogger timingLogger = playbackTimingState.timingLogger;
                            // A timing logger already held by the timing state gets a split.
                            // Otherwise a new one is created for this start.
                            if (timingLogger != null) {
                                timingLogger.addSplit("constructed Uri");
                            } else {
                                timingLogger = new TimingLogger("PlaybackStartTime", "Mobile Profiling");
                            }
                            // A null URI starts nothing, and the task returns without an error.
                            if (uri != null) {
                                MobilePlaybackFragment startingFragment = handler.playbackFragment;
                                PlaybackOptions options = new PlaybackOptions();
                                options.timingLogger = timingLogger;
                                startingFragment.startPlayback(uri, options);
                            }
                            return;
                        }
                        // Missing views are logged together and then an IllegalStateException is
                        // thrown, which propagates out of the posted task.
                        RemoteLogHub.getInstance().log("MobilePlaybackHandler", EventConstants.LogLevel.ERROR,
                                "Fragment_Container: {}\n Fragment: {}\n Fragment_Container_Parent: {}\n Full_Screen_Container: {}\n Details_Container: {}\n Above components should be present with proper view id to play video in inline/fullscreen mode",
                                new Object[]{handler.fragmentContainer, handler.playbackFragment, handler.fragmentContainerParent, handler.fullScreenContainer, handler.detailsRecyclerView});
                        throw new IllegalStateException("MobilePlaybackHandler Required components should be present with proper view id to play video in inline/fullscreen mode");
                    }
                }
            });
        }
    }

    public void showProgress(ContentData content) {
        if (progressBar == null) {
            return;
        }
        // Index 0 is passed on as the play position and index 1 as the duration.
        int progress[] = AppUtils.getPlaybackProgress(content);
        updateProgressBar(progress[0], progress[1]);
    }
    public final void updateProgressBar(int playPos, int duration) {
        if (progressBar == null) {
            return;
        }

        // The bar is hidden for on-air content, when there is no position yet, when the user is
        // out of home, when playback is nearly complete, or when the content has expired.
        // currentContent must be set before this call.
        if (currentContent.isOnAir() || playPos <= 0
                || AppUtils.isUserOutOfHome() || AppUtils.isNearlyComplete(duration, playPos)
                || !ContentUtils.isNotExpired(currentContent)) {
            progressBar.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
            // Raw values are used as max and progress. For example, 600 of 1800 fills a third of
            // the bar.
            progressBar.setMax(duration);
            progressBar.setProgress(playPos);
        }
    }
    @Override
    public int getRetryDelay() {
        return 10000;
    }

    @Override
    public void onProgress(long currentPosition, long duration) {
        // The reset is posted to the main looper so the views are touched on the UI thread. It
        // restores the saved content, shows the image, hides the player, clears the handler and
        // turns autoPlay off, so a later onNewIntent does not restart playback.
        new Handler(Looper.getMainLooper()).post(()-> {
            currentContent = savedContent;
            setImageVisible(true);
            if (playbackContainer != null) {
                playbackContainer.setVisibility(View.GONE);
            }
            updateProgressBar((int)currentPosition, (int)duration);
            playbackHandler = null;
            closeOnPlaybackEnded();
            autoPlay = false;
        });
        // Runs at once on the calling thread, before the posted reset, so it still sees the
        // currentContent from before the restore.
        refreshUI(null);
    }
}
