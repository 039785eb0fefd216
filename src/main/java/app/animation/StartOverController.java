/*
 * Watches media session callbacks and, when a live program starts playing after new metadata,
 * looks up start-over options for it, then can offer them on a snack bar button. The callback
 * cancels any earlier lookup and reads the presenter's session model. It then picks one of three
 * sources: an immediately completed task when start-over is off, a shared-reference chain, or a
 * recording lookup. Each source fills a StartOverPlaybackOptionModel, and the result is applied on
 * the main thread. A click on the snack bar button hides it and hands the model to the listener.
 */
package app.animation;

import android.app.Activity;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;


import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.connect.core.featureflags.FeatureFlags;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.media.constants.MediaConstants;
import com.symerex.client.connect.core.models.StartOverPlaybackOptionModel;
import com.symerex.client.connect.core.recording.RecordingManager;
import com.symerex.client.connect.core.recording.RecordingUtils;
import com.symerex.client.connect.core.ui.AnimatedButton;
import com.symerex.client.connect.tv.utils.TvSnackBar;
import com.symerex.client.rest.data.ProgramData;
import com.symerex.client.rest.data.Recording;

import app.analytics.RemoteLogHub;
import app.content.AppUtils;
import app.content.util.ContentUtils;
import app.content2.RecordingPlaybackLoader;
import app.content2.RecordingToContentList;
import app.content2.StartOverOptionsMapper;
import app.datasource.ContentIdList;
import app.di.AppComponent;
import app.media.session.PlaybackSession;
import app.playback.session.PlaybackSessionModel;
import app.track.model.StringUtils;

import kotlin.collections.EmptyList;

import rx.Completable;
import rx.Observable;
import rx.Single;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.internal.operators.EmptyObservableHolder;
import rx.schedulers.Schedulers;

import unnamed.SharedRefErrorHandler;
import unnamed.StartOverModelUpdater;

public class StartOverController {

    public final Activity activity;
    /**
     * Supplies the session model and blackout state that gate each lookup.
     */
    public final PlaybackSession presenter;

    // start over options view
    public final TvSnackBar mSnackBar;

    // pending start over options request
    public Subscription mStartOverSubscription;
    public MediaControllerCompat mediaController;

    /**
     * Only cleared in this class, so the snack bar is shown at most once per time another caller
     * sets it back to true.
     */
    public boolean snackBarPending;
    /**
     * May be null; onStartOverClicked checks it before each call.
     */
    public final StartOverListener listener;

    /**
     * Makes the lookup run once per metadata change, at the first playing state that follows it.
     */
    public boolean isMetaDataChanged = false;

    public StartOverController(Activity activity, PlaybackSession presenter, TvSnackBar snackBar, StartOverListener listener) {
        this.activity = activity;
        this.presenter = presenter;
        this.mSnackBar = snackBar;
        this.listener = listener;
    }

    /**
     * Metadata changes only set the flag; all the work happens on playback state changes.
     */
    public final MediaControllerCompat.Callback mediaCallback = new MediaControllerCompat.Callback() {

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            isMetaDataChanged = true;
        }

        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            // 3 is the playing state
            if (isMetaDataChanged && state.getState() == 3) {
                // Cleared first so later playing-state updates without new metadata do not start
                // another lookup.
                isMetaDataChanged = false;
                // Cancels an earlier lookup so its late result cannot overwrite the session model
                // for the new program.
                if (mStartOverSubscription != null) {
                    mStartOverSubscription.unsubscribe();
                    mStartOverSubscription = null;
                }
                final PlaybackSessionModel sessionModel = presenter.sessionModel;
                // Only live sessions with program content are handled, and isMetaDataChanged has
                // already been cleared, so a non-live session waits for the next metadata change.
                if (sessionModel == null || sessionModel.mediaType != MediaConstants.MEDIA_TYPE.LIVE || sessionModel.programContent == null) {
                    return;
                }
                // During a blackout the pending offer is dropped, so the snack bar does not show
                // later for this program.
                if (presenter.isBlackedOut()) {
                    snackBarPending = false;
                    return;
                }
                // A fresh model per lookup starts with EmptyList.INSTANCE as its items, and the
                // updaters fill it from the results.
                final StartOverPlaybackOptionModel startOverModel = new StartOverPlaybackOptionModel();
                final Completable observable;
                ContentData currentPlayingProgram = sessionModel.programContent;
                startOverModel.setItems(EmptyList.INSTANCE);
                ProgramData programData = currentPlayingProgram.program;
                // With no program or start-over disabled, the task completes at once and the
                // completion handler sees the model still holding the empty list.
                if (programData == null || !programData.is_startover_enabled) {
                    observable = Completable.complete();
                } else {
                    if (StringUtils.c((CharSequence) programData.shared_ref_id)) {
                        String shared_ref_id = programData.shared_ref_id;
                        String series_id = programData.series_id;
                        Observable obs;
                        if (StringUtils.c((CharSequence) shared_ref_id)) {
                            ContentIdList request = new ContentIdList(shared_ref_id);
                            // loadSharedRefs must complete before the data source request is
                            // subscribed, through andThen.
                            obs = RecordingPlaybackLoader.loadSharedRefs(shared_ref_id, series_id)
                                    .andThen(ContentUtils.createDataSource(ContentDataSource.Type.SHARED_REF_DETAILS).request(request));
                        } else {
                            // Return an empty observable
                            obs = Observable.empty();
                        }
                        // Errors are turned into a value by the handler instead of failing the
                        // chain, and updater index 0 writes each emitted result into the model.
                        Observable sharedRefObs = obs.flatMap(new StartOverOptionsMapper(startOverModel, programData)).onErrorReturn(SharedRefErrorHandler.FIRST_INSTANCE).doOnNext(new StartOverModelUpdater(0, startOverModel));
                        observable = Completable.fromObservable(sharedRefObs);
                    } else {
                        Single mContinueWatchingSingle;
                        // With recordings disabled a null recording is passed on to the mapper.
                        if (!FeatureFlags.getEnableRecordings()) {
                            mContinueWatchingSingle = Single.just(null);
                        } else {
                            // A series scheduled on the channel loads its recording remotely, and
                            // otherwise a lookup by program id is wrapped in Single.just.
                            final boolean isSeries = RecordingUtils.INSTANCE.isSeriesScheduledOnChannel(programData.series_id, null);
                            if (isSeries) {
                                mContinueWatchingSingle = RecordingManager.instance.loadSingleIndividualRecording(programData.id);
                            } else {
                                Recording recordingByProgramId = RecordingUtils.instance.getRecordingByProgramId(programData.id);
                                mContinueWatchingSingle = Single.just(recordingByProgramId);
                            }
                        }
                        Single recordingContent = mContinueWatchingSingle.flatMap(new RecordingToContentList(currentPlayingProgram));
                        // Errors become a value here as well, and updater index 1 writes the
                        // single result into the model.
                        Single onErrorNext2 = recordingContent.onErrorReturn(SharedRefErrorHandler.SECOND_INSTANCE);
                        observable = Completable.fromSingle(onErrorNext2.doOnSuccess(new StartOverModelUpdater(1, startOverModel)));
                    }
                }
                // Work is subscribed on the io scheduler and observed on the main thread, so the
                // snack bar views are touched only on the main thread.
                mStartOverSubscription = observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(() -> {
                    if (StringUtils.a(startOverModel.getItems())) {
                        // The model is stored on the session even when the snack bar is not shown.
                        sessionModel.startOverOption = startOverModel;
                        final boolean vendingInactive = !((AppComponent.RestClientComponent) AppManager.component).getVendingManager().isRecoveryActive();
                        // The snack bar shows only when all four checks pass: the user is not out
                        // of home, an offer is pending, vending recovery is inactive, and the
                        // device is not a tablet.
                        if (!AppUtils.isUserOutOfHome()
                                && snackBarPending
                                && vendingInactive
                                && !AppManager.isTablet()) {
                            ((AnimatedButton) mSnackBar.findViewById(ViewIds.snack_bar_button))
                                    .setOnClickListener((view) -> onStartOverClicked(startOverModel, view));
                            mSnackBar.setVisibility(View.VISIBLE);
                            mSnackBar.findViewById(ViewIds.snack_bar_button).requestFocus();
                            // After 3000 milliseconds the snack bar's b() is called.
                            mSnackBar.postDelayed(() -> mSnackBar.b(), 3000);
                            snackBarPending = false;
                        }
                    } else {
                        // Clears any option left from an earlier program.
                        sessionModel.startOverOption = null;
                    }
                }, e -> {
                    // Errors are only logged, so the session model keeps its previous
                    // startOverOption.
                    RemoteLogHub.getInstance().log(getTag(), EventConstants.LogLevel.ERROR, "fetchStartoverOptions error: {}", e.toString());
                });
            }
        }

    };

    /**
     * Hides the snack bar before notifying, so one click hands the model over once.
     */
    public void onStartOverClicked(StartOverPlaybackOptionModel startOverModel, View view) {
        mSnackBar.setVisibility(View.GONE);
        if(listener != null) {
            listener.onOptionSelected(startOverModel);
        }
    }

    /**
     * Fixed tag used for the error log call.
     */
    public static String getTag() {
        return "k0";
    }

    /**
     * Receives the option model chosen from the snack bar button.
     */
    public interface StartOverListener {
        void onOptionSelected(StartOverPlaybackOptionModel startOverModel);
    }
}
