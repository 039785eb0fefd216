/*
 * Turns a user's record, cancel, stop, delete or post-roll request on a piece of content into
 * recording-manager calls, with confirmations, quota and blackout checks, and toasts around them.
 * getRecordingActionType sorts content into an int action code from 1 to 9, and
 * dispatchRecordAction sends each code to its own flow; recordContent runs both steps. Most flows
 * end in executeRecordingAction, which can first pass a continuation to a confirmation alert.
 * subscribeRecording then observes the Completable on the main thread and reports success or
 * failure, with the action code, to a BoolIntListener. mPresenter must be set before any flow
 * starts; dispose releases it and the current subscription.
 */
package app.recordings.manage;

import rx.Completable;
import rx.Observable;
import rx.Single;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;

import app.alert.SimpleAlert;
import app.analytics.RemoteLogHub;
import app.base.AppStrings;
import app.blackout.BlackoutPolicyProvider;
import app.content.AppUtils;
import app.content.PurchaseDialogs;
import app.content.util.ContentUtils;
import d.a.a.a.b.epg.ChannelItem;
import app.offers.ContentOfferChecker;
import app.recording.series.SeriesChannelRepository;
import app.subscribe.TimeUtil;
import app.track.model.StringUtils;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.featureflags.FeatureFlags;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.recording.QuotaType;
import com.symerex.client.connect.core.recording.RecordingManager;
import com.symerex.client.connect.core.recording.RecordingUtils;
import com.symerex.client.connect.core.recording.seriesoptions.DalnoVikOptions;
import com.symerex.client.connect.core.ui.alert.ErrorType;
import com.symerex.client.connect.core.ui.alert.SimpleException;
import com.symerex.client.connect.core.util.ImmutableMap;
import com.symerex.client.rest.data.ProgramData;
import com.symerex.client.rest.data.Recording;
import com.symerex.client.rest.data.RecordingUsageSummary;
import com.symerex.client.rest.data.DalnoVik;

import java.util.ArrayList;
import java.util.List;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;

import rx.schedulers.Schedulers;

/**
 * Handles recording actions for content items.
 */
public abstract class RecordingActionHandler {

  /**
   * Tag used for the error logs this class writes to RemoteLogHub.
   */
  public static final String TAG = RecordingActionHandler.class.getSimpleName();

  /**
   * Shows progress, toasts and dialogs for every flow. dispose sets it to null, and after that
   * handleRecordingError only logs.
   */
  public RecordingActionsBase mPresenter;
  /**
   * Holds the latest operation started by subscribeRecording. Starting a new one unsubscribes the
   * previous one, so only one such operation is observed at a time.
   */
  public Subscription mSubscription;
  /**
   * Read but never assigned in this class. A value of 6 stops checkAvailabilityThenRecord from
   * showing the purchase dialog, and 3 makes a completed on-air movie resolve to action 4 instead
   * of 5.
   */
  public int mRecordingStatus;

  /**
   * Performs initial recording attempt given the status of the selected content
   */
  public void recordContent(ContentData contentData, BoolIntListener recordActionCallback) {
    // Code 6 is dispatched straight away, skipping the shared-ref resolution and the account check
    // below.
    int action = getRecordingActionType(contentData);
    if (action == 6) {
      dispatchRecordAction(contentData, action, recordActionCallback);
      return;
    }

    // Content whose refType is "shared_ref" is swapped for what resolveSharedRef picks. A null
    // result means nothing is recordable, so the user gets a toast and the callback is cancelled.
    if ("shared_ref".equals(contentData.refType)) {
      contentData = resolveSharedRef(contentData);

      if (contentData == null) {
        mPresenter.showToastResource(AppStrings.cannot_record_content_message);
        mPresenter.notifyCancelled(recordActionCallback);
        return;
      }
    }

    // Dispatch happens only when isAccountReady() returns false; a true result reports
    // onChanged(false, 0) and shows the disaster recovery dialog. The code computed from the
    // original content is dispatched with the possibly resolved content.
    if (!AppUtils.isAccountReady()) {
      dispatchRecordAction(contentData, action, recordActionCallback);
    } else {
      if (recordActionCallback != null) {
        recordActionCallback.onChanged(false, 0);
      }
      PurchaseDialogs.showDisasterRecoveryDialog();
    }
  }

  public void cancelSeriesOrRecording(ContentData contentData,
      BoolIntListener recordActionCallback) {
    // A non-movie whose series is scheduled on this content's channel is handled as a series: its
    // rule is deleted after CancelSeriesAlert. Otherwise only this recording is cancelled, with no
    // confirmation.
    if (contentData.contentType != ContentData.ContentType.MOVIE
        && RecordingUtils.INSTANCE.isSeriesScheduledOnChannel(contentData.seriesId,
        contentData.getChannelId())) {
      recordWithChannelNames(contentData, false, recordActionCallback);
    } else {
      recordEpisode(contentData, recordActionCallback);
    }
  }

  public void stopSeriesOrRecording(ContentData contentData,
      BoolIntListener recordActionCallback) {
    // Uses the same series test as cancelSeriesOrRecording. Here the series path uses
    // StopSeriesAlert, and the single-recording path asks for confirmation through
    // StopRecordingAlert before cancelling.
    if (contentData.contentType != ContentData.ContentType.MOVIE
        && RecordingUtils.INSTANCE.isSeriesScheduledOnChannel(contentData.seriesId,
        contentData.getChannelId())) {
      recordWithChannelNames(contentData, true, recordActionCallback);
    } else {
      cancelRecordingWithAlert(contentData, recordActionCallback);
    }
  }

  /**
   * Loads the series recording options and presents them.
   */
  public final void startDalnoVik(final ContentData contentData,
      final BoolIntListener recordActionCallback) {

    // Progress stays visible until loading ends; both the success and the error branch hide it.
    mPresenter.showProgress();
    DalnoVikOptionsHolder holder = new DalnoVikOptionsHolder(contentData,
        new SeriesChannelRepository(AppManager.component));

    holder.loadOptions()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(() -> {
              mPresenter.hideProgress();
              DalnoVikOptions options = holder.optionsModel;
              // Options with no selectable channels cannot be recorded as a series, so the user
              // gets a toast and the callback is cancelled instead of the options being shown.
              if (!options.getChannelSelection().getChannels().isEmpty()) {
                mPresenter.recordProgram(holder, recordActionCallback);
              } else {
                mPresenter.showToastResource(AppStrings.cannot_record_series_message);
                mPresenter.notifyCancelled(recordActionCallback);
              }
            },
            throwable -> {
              mPresenter.hideProgress();
              // CHANNELS_NOT_FOUND is handled like an empty channel list. SUBSCRIPTION_REQUIRED
              // opens the purchase dialog. Any other error goes to handleRecordingError, whose
              // retry restarts startDalnoVik from the beginning.
              if (throwable instanceof SimpleException &&
                  ((SimpleException) throwable).mErrorType
                      == ErrorType.CHANNELS_NOT_FOUND_ERROR) {

                mPresenter.showToastResource(AppStrings.cannot_record_series_message);
                mPresenter.notifyCancelled(recordActionCallback);

              } else if (throwable instanceof SimpleException &&
                  ((SimpleException) throwable).mErrorType
                      == ErrorType.SUBSCRIPTION_REQUIRED_ERROR) {

                PurchaseDialogs.showPurchaseDialog(contentData, mPresenter.context,
                    new PurchaseCallback(mPresenter, recordActionCallback));

              } else {
                handleRecordingError(throwable, () -> startDalnoVik(contentData,
                    recordActionCallback), () -> mPresenter.notifyCancelled(recordActionCallback));

              }
            }
        );
  }

  /**
   * Cancels the recording after the user confirms it
   */
  public final void cancelRecordingWithAlert(ContentData contentData,
      BoolIntListener recordActionCallback) {
    // StopRecordingAlert receives the continuation that subscribes to this Completable. On success
    // the cancel toast is shown and action 2 is reported.
    Completable cancelRecordingCompletable = RecordingManager.INSTANCE.cancelRecording(contentData);

    executeRecordingAction(contentData, cancelRecordingCompletable,
        new StopRecordingAlert<>(mPresenter, recordActionCallback),
        new CancelToastAction(mPresenter), recordActionCallback, 2);
  }

  /**
   * Records a movie directly, otherwise asks whether to record the episode or the whole series
   */
  public final void promptRecordingSet(ContentData data, BoolIntListener actionCallback) {
    // Movies are recorded at once, with no episode-or-series choice and no confirmation. The toast
    // wording depends on whether the content is upcoming.
    if (ContentData.ContentType.MOVIE == data.contentType) {
      Completable recordingOperation = RecordingManager.INSTANCE.createRecording(data);

      executeRecordingAction(data, recordingOperation,
          null, new RecordingStartToastAction(mPresenter, data.isUpcoming()),
          actionCallback, 1);

    } else {
      // Episode button: records only this program through recordProgram.
      Action0 recordEpisodeAction = () -> recordProgram(data, actionCallback);

      // All button: opens the series options first. If that flow reports status code 0, the
      // current episode is also recorded through recordProgram; any other code goes to the
      // original callback unchanged.
      Action0 recordSeriesAction = () -> {
            startDalnoVik(data, (changed, statusCode) -> {
                  if (statusCode == 0) {
                    recordProgram(data, actionCallback);
                  } else {
                    actionCallback.onChanged(changed, statusCode);
                  }
                }
            );
          };

      // The text differs for upcoming and live episodes, and {SERIES_TITLE} is filled with the
      // content's subtitle.
      String message = mPresenter.dictionary.getString(data.isUpcoming()
              ? AppStrings.manage_recording_upcoming_episode_recording_set_alert_message
              : AppStrings.manage_recording_live_episode_recording_set_alert_message,
          ImmutableMap.of("{SERIES_TITLE}", data.getSubtitle()));

      SimpleAlert.SimpleAlertBuilder builder = new SimpleAlert.SimpleAlertBuilder();
      builder.titleId = AppStrings.manage_recording_episode_recording_set_alert_title;
      builder.message = message;
      // SeriesChoiceClickListener gets the series action first and the episode action second,
      // matching the all and episode buttons.
      builder.setButtons(AppStrings.manage_recording_recording_set_alert_all, -1,
          AppStrings.manage_recording_recording_set_alert_episode);
      builder.cancelable = true;
      builder.buttonListener = new SeriesChoiceClickListener(recordSeriesAction,
          recordEpisodeAction);
      builder.showWithoutActivity();
    }
  }

  /**
   * Creates a recording for one program and reports action 1. Unlike the movie path in
   * promptRecordingSet, it shows the recording-set toast.
   */
  public final void recordProgram(ContentData contentData, BoolIntListener resultListener) {
    Completable recordingOperation = RecordingManager.INSTANCE.createRecording(contentData);

    executeRecordingAction(contentData, recordingOperation,
        null, new RecordingSetToastAction(mPresenter, contentData.isUpcoming()),
        resultListener, 1);
  }

  //
  //
  // Checks and usage
  //
  //
  public void checkAvailabilityThenRecord(final ContentData contentData,
      final BoolIntListener actionCallback) {

    // If the offer check fails, the purchase dialog is shown instead. When mRecordingStatus is 6
    // nothing is shown and the callback is never called.
    if (ContentOfferChecker.isAvailableForPurchase(contentData)) {

      Single<Boolean> overlapCheck = checkSeriesOverlap(contentData)
          .flatMap(isOverlap -> {
            // On overlap the fetch is skipped, since the flow ends with the blackout toast.
            // Otherwise recordings are fetched first, so canRecordWithQuota reads the usage
            // summary only after the fetch has finished.
            Completable fetchCompletable = isOverlap
                ? /* skip */ Completable.complete()
                : /* sync */ RecordingManager.INSTANCE.fetchRecordings().toCompletable();

            return fetchCompletable.andThen(Single.just(isOverlap));
          });

      overlapCheck.subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(isOverlap -> {
                // When canRecordWithQuota returns false it has already shown its own alert or
                // confirmation, so nothing more happens here.
                if (isOverlap) {
                  mPresenter.showBlackoutToast();
                  mPresenter.notifyCancelled(actionCallback);
                } else if (canRecordWithQuota(contentData, actionCallback)) {
                  promptRecordingSet(contentData, actionCallback);
                }
              },
              throwable -> handleAvailabilityError(contentData, actionCallback, throwable));

    } else if (mRecordingStatus != 6) {
      // ASYNC: Show dialog prompting for purchase
      PurchaseDialogs.showPurchaseDialog(contentData, mPresenter.context,
          new PurchaseCallback(mPresenter, actionCallback));
    }
  }

  /**
   * Checks usage summary and will defer execution of start series recording upon success.
   */
  public void checkUsageThenSeries(final ContentData contentData,
      final BoolIntListener resultListener) {

    // Run usage check on network thread, and return to main to present dialog
    RecordingManager.INSTANCE.fetchRecordings().toCompletable()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(() -> {
              // The fetch result is dropped; the quota check alone decides whether the series
              // options open. Errors go to handleUsageError, whose retry runs this method again
              // behind runAfterCheck.
              if (canRecordWithQuota(contentData, resultListener)) {
                startDalnoVik(contentData, resultListener);
              }
            },
            throwable -> handleUsageError(contentData, resultListener, throwable));
  }

  /**
   * Runs the action for a code returned by {@link #getRecordingActionType(ContentData)}
   */
  public void dispatchRecordAction(ContentData contentData, int action,
      BoolIntListener recordActionCallback) {

    // Codes come from getRecordingActionType. Unknown codes hit default and do nothing, so the
    // callback is not called.
    switch (action) {
      // Code 1 runs the full availability, blackout and quota path, deferred behind the
      // presenter's runAfterCheck.
      case 1:
        mPresenter.runAfterCheck(() -> checkAvailabilityThenRecord(contentData,
            recordActionCallback));
        break;
      // Codes 2 and 3 both cancel the current recording; only code 3 asks for confirmation first.
      case 2:
        recordEpisode(contentData, recordActionCallback);
        break;
      case 3:
        cancelRecordingWithAlert(contentData, recordActionCallback);
        break;
      // Code 4 deletes the recording after DeleteRecordingAlert.
      case 4:
        recordIndividual(contentData, recordActionCallback);
        break;
      case 5: {
        // Code 5 refetches recordings behind RestartRecordingAlert, then runs the quota check and
        // promptRecordingSet. No callback is passed for the fetch itself, so its success or
        // failure is not reported to the caller.
        Completable fetchCompletable = RecordingManager.INSTANCE.fetchRecordings().toCompletable();
        RestartRecordingAlert preCheck = new RestartRecordingAlert(mPresenter,
            recordActionCallback);

        executeRecordingAction(contentData, fetchCompletable, preCheck, () -> {
              if (canRecordWithQuota(contentData, recordActionCallback)) {
                promptRecordingSet(contentData, recordActionCallback);
              }

            }, null,
            1);
        break;
      }
      // Code 6 is handled entirely by the presenter's async record path.
      case 6:
        delegateRecordAction(contentData, recordActionCallback);
        break;
      case 7: {
        // Code 7 covers content with child assets, and only children that are both recordable and
        // purchasable count. With exactly one such child and the always-show option off, that
        // child goes back through recordContent as a single item.
        List<ContentData> recordableAssets = new ArrayList<>();
        for (ContentData asset : contentData.getChildren()) {
          if (RecordingUtils.INSTANCE.isProgramRecordable(asset.program)
              && ContentOfferChecker.isAvailableForPurchase(asset)) {
            recordableAssets.add(asset);
          }
        }

        if (!AppUtils.alwaysShowSeriesOptions() && recordableAssets.size() == 1) {
          recordContent(recordableAssets.get(0), recordActionCallback);
          break;
        }

        // Otherwise the blackout check and fetch run as in checkAvailabilityThenRecord. A ZERO
        // quota then shows the DVR alert, and anything else opens the series content flow. Errors
        // are only logged, so the callback is not called on failure.
        mPresenter.runAfterCheck(() -> checkSeriesOverlap(contentData)
            .flatMap(isOverlap -> {
              Completable fetchCompletable = isOverlap
                  ? /* skip */ Completable.complete()
                  : /* sync */ RecordingManager.INSTANCE.fetchRecordings().toCompletable();

              return fetchCompletable.andThen(Single.just(isOverlap));
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(isOverlap -> {
                  if (isOverlap) {
                    mPresenter.showBlackoutToast();
                    mPresenter.notifyCancelled(recordActionCallback);

                  } else if (RecordingManager.quotaType == QuotaType.ZERO) {
                    mPresenter.showNeedDvrAlert(recordActionCallback);

                  } else {
                    mPresenter.recordSeriesContent(contentData, recordActionCallback);
                  }
                },
                throwable -> {
                  RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.ERROR,
                      "Error while loading usage summary: {}", throwable.getMessage());
                }));
        break;
      }
      // Code 8 marks content that cannot be recorded, including when the recordings feature flag
      // is off; it is only logged.
      case 8:
        RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.ERROR,
            "Tried to handle recording action for non-recording ContentData");
        break;
      // Code 9 is a series without recordings: usage is checked before the series options open.
      case 9:
        mPresenter.runAfterCheck(() -> checkUsageThenSeries(contentData,
            recordActionCallback));
        break;
      default:
        break;
    }
  }

  /**
   * Forwards to the presenter's async record path without any checks here.
   */
  public void delegateRecordAction(ContentData data,
      BoolIntListener recordActionCallback) {
    mPresenter.recordContentAsync(data, recordActionCallback);
  }

  /**
   * Picks what a shared reference should act on, in this order: content built from its first
   * existing recording; the first covered, recordable program child; a lone recordable child; or
   * the reference itself when several children are recordable. Returns null for other ref types
   * and when nothing recordable is found.
   */
  public ContentData resolveSharedRef(ContentData contentData) {
    if (!"shared_ref".equals(contentData.refType)) {
      return null;
    }

    List<ContentData> sharedRefAssets = contentData.getChildren();
    Recording programRecording = RecordingUtils.INSTANCE
        .getFirstRecordingForSharedRef(contentData.getSharedRefId());

    ContentData newContentData = null;

    if (programRecording != null) {
      newContentData = ContentUtils.recordingToContent(programRecording);

    } else if (StringUtils.isNotEmpty(sharedRefAssets)) {
      // A child qualifies when it is already covered (its series is scheduled on its channel, or
      // its program is recorded), is of type PROGRAM, and is recordable. The first match wins.
      for (ContentData asset : sharedRefAssets) {
        if ((RecordingUtils.INSTANCE.isSeriesScheduledOnChannel(asset.seriesId,
            asset.getChannelId())
            || RecordingUtils.INSTANCE.isProgramRecorded(asset.program))
            && asset.dataType == ContentData.Type.PROGRAM
            && RecordingUtils.INSTANCE.isProgramRecordable(asset.program)) {
          newContentData = asset;
          break;
        }
      }
    }

    if (newContentData != null) {
      return newContentData;
    }

    if (StringUtils.isNotEmpty(sharedRefAssets)) {
      List<ContentData> recordablePrograms = new ArrayList<>();
      for (ContentData asset : sharedRefAssets) {
        if (RecordingUtils.INSTANCE.isProgramRecordable(asset.program)) {
          recordablePrograms.add(asset);
        }
      }

      // Example: three children with two recordable returns contentData itself, which still has
      // children and so becomes action 7 in getRecordingActionType; with one recordable child,
      // that child is returned.
      if (recordablePrograms.isEmpty()) {
        return null;
      }

      // Single recordable episode to be chosen, otherwise multiple episodes available to be recorded
      return recordablePrograms.size() == 1 ? recordablePrograms.get(0) : contentData;
    }

    return null;
  }

  //
  //
  // Error handling
  //
  //
  public void handleAvailabilityError(ContentData contentData, BoolIntListener recordActionCallback,
      Throwable e) {

    // The retry runs the availability flow again behind runAfterCheck; dismissing cancels the
    // callback.
    handleRecordingError(e,
        () -> deferProgramRecording(contentData, recordActionCallback),
        () -> mPresenter.notifyCancelled(recordActionCallback));
  }

  public void handleUsageError(ContentData contentData, BoolIntListener recordActionCallback,
      Throwable e) {

    handleRecordingError(e,
        () -> deferDalnoVik(contentData, recordActionCallback),
        () -> mPresenter.notifyCancelled(recordActionCallback));
  }

  /**
   * Logs every error at debug level, hides progress, and passes the error with its retry and
   * dismiss actions to RecordingActionPresenter for display. After dispose there is no presenter,
   * so only the log is written.
   */
  public void handleRecordingError(Throwable throwable, Action0 deferredOperation,
      Action0 dismissAction) {

    RemoteLogHub.getInstance().log("NET003DEBUG", EventConstants.LogLevel.DEBUG,
        "RecordingActionHandler.handleRecordingError: {}", throwable);

    if (mPresenter != null) {
      mPresenter.hideProgress();
      new RecordingActionPresenter(throwable, deferredOperation, dismissAction,
          mPresenter.dictionary).handleError();
    }
  }

  //
  //
  // Other actions
  //
  //
  public void recordIndividual(ContentData contentData, BoolIntListener recordActionCallback) {
    // Deletes the recording after DeleteRecordingAlert, then reports action 4 through
    // RecordingDeletedNotifier and the callback.
    Completable deleteRecordingCompletable = RecordingManager.INSTANCE
        .deleteRecording(contentData);

    executeRecordingAction(contentData, deleteRecordingCompletable,
        new DeleteRecordingAlert<>(mPresenter, recordActionCallback),
        new RecordingDeletedNotifier(mPresenter),
        recordActionCallback, 4);
  }

  /**
   * Updates recording postroll as specified by user in modal
   */
  public void updateRecordingPostRoll(ContentData contentData,
      BoolIntListener recordActionCallback) {

    // Read before the dialog and used only to shape the dialog; the choice handler checks again.
    boolean isDalnoVik = RecordingUtils.INSTANCE
        .hasSeriesRecordings(contentData.seriesId);

    String postRollDuration = "";

    // The starting post-roll comes from the first series rule when the series is scheduled on any
    // channel (null channel id). Otherwise it comes from the recording of the content's program,
    // or else from the recording matched by the recording's program_id.
    if (RecordingUtils.INSTANCE.isSeriesScheduledOnChannel(contentData.seriesId, null)) {
      DalnoVik dalnoVik = RecordingUtils.INSTANCE
          .getFirstDalnoVik(contentData.seriesId);

      if (dalnoVik != null) {
        postRollDuration = dalnoVik.post_roll_duration;
      }
    } else if (contentData.program != null) {
      Recording firstRecording = RecordingUtils.INSTANCE
          .getRecordingByProgramId(contentData.program.id);

      if (firstRecording != null) {
        postRollDuration = firstRecording.post_roll_duration;
      }
    } else if (contentData.recording != null) {
      Recording firstRecording = RecordingUtils.INSTANCE
          .getRecordingByProgramId(contentData.recording.program_id);

      if (firstRecording != null) {
        postRollDuration = firstRecording.post_roll_duration;
      }
    }

    int defaultPostRoll = 0;

    // Empty or non-numeric values leave the default at 0; for example "15" gives 15 and "abc"
    // gives 0.
    if (StringUtils.isNumeric(postRollDuration)) {
      defaultPostRoll = Integer.parseInt(postRollDuration);
    }

    // Both values of PostRollModel start at the current post-roll.
    PostRollModel postRollRange = new PostRollModel(defaultPostRoll, defaultPostRoll);
    mPresenter.onRecordingResult(isDalnoVik, postRollRange, postRoll -> {
      // Series state is read again when the user picks a value, so it may differ from the
      // isDalnoVik shown in the dialog.
      if (RecordingUtils.INSTANCE.hasSeriesRecordings(contentData.seriesId)) {

        // A series that has recordings but no rule group is an error state. The exception is
        // thrown inside the dialog callback, so no recording action runs.
        RecordingRule seriesOptions = RecordingManager.INSTANCE
            .getDalnoVikGroup(contentData.seriesId);

        if (seriesOptions == null) {
          throw new IllegalStateException(
              "No Existing Series Recording for series: " + contentData.seriesId);
        }

        // Changes the fetched rule in place before passing it to updateDalnoVik with the content's
        // subtitle; success reports action 7.
        seriesOptions.setPostRoll(postRoll);

        Completable completable = RecordingManager.INSTANCE.updateDalnoVik(contentData
            .getSubtitle(), seriesOptions);

        executeRecordingAction(contentData, completable, null,
            new ExtendSeriesToastAction(mPresenter, postRoll, contentData), recordActionCallback,
            7);

      } else {
        // set recording post roll
        String postRollValue = String.valueOf(postRoll);
        ProgramData programData = contentData.program;
        Completable completable;

        // A program is updated through the four-argument performRecordingOperation with true, and
        // a bare recording through the three-argument one. Content with neither gets a failing
        // Completable. Success reports action 3.
        if (programData != null) {
          completable = RecordingManager.INSTANCE.performRecordingOperation(programData,
              postRollValue, "update", true);
        } else {
          Recording recordingData = contentData.recording;
          if (recordingData != null) {
            completable = RecordingManager.INSTANCE.performRecordingOperation(recordingData,
                postRollValue, "update");
          } else {
            completable = Completable.error(
                new IllegalArgumentException("Can not perform Update Recording Operation"));
          }
        }

        executeRecordingAction(contentData, completable, null,
            new ExtendPostrollNotifier(mPresenter, postRoll), recordActionCallback,
            3);
      }
    });
  }

  /**
   * Returns true only when recording can go ahead now. UNLIMITED passes. ZERO and any other type
   * show the DVR alert. FIXED passes for series and for items whose duration fits the remaining
   * time; when time is short the user is asked to confirm, and confirming calls
   * promptRecordingSet. Both failing cases return false.
   */
  public final boolean canRecordWithQuota(ContentData contentData,
      BoolIntListener recordActionCallback) {

    switch (RecordingManager.quotaType) {
      case FIXED: {
        boolean hasSufficientQuota;
        switch (RecordingManager.quotaType) {
          case ZERO:
            hasSufficientQuota = false;
            break;
          case FIXED:
            if (contentData.dataType != ContentData.Type.SERIES) {
              RecordingUsageSummary summary = RecordingManager.INSTANCE.getUsageSummary();
              // An on-air item counts only the part from now to its end.
              long startTime = contentData.isOnAir() ? TimeUtil.getCurrentTime()
                  : contentData.getStartTime();
              // Example: start 1000 and end 4600 give 3600 / 60 = 60. With time_available 45 the
              // check fails; with 60 it passes, because the comparison is >=. Integer division
              // drops the remainder, so 3659 also gives 60.
              long durationMinutes = (contentData.getEndTime() - startTime) / 60;
              hasSufficientQuota = summary.time_available >= durationMinutes;
            } else {
              hasSufficientQuota = true;
            }
            break;
          case UNLIMITED:
            hasSufficientQuota = true;
            break;
          default:
            throw new NoWhenBranchMatchedException();
        }

        if (hasSufficientQuota) {
          return true;
        }
        break;
      }

      case UNLIMITED:
        return true;

      default:
        mPresenter.showNeedDvrAlert(recordActionCallback);
        return false;
    }

    mPresenter.confirmAction(() -> promptRecordingSet(contentData,
        recordActionCallback), recordActionCallback);

    return false;
  }

  /**
   * Emits true only for content on air now, on a blackout-enabled channel, whose start-to-end
   * range BlackoutPolicyProvider reports as blacked out. Past, future and non-blackout content
   * returns false without a lookup.
   */
  public final Single<Boolean> checkSeriesOverlap(ContentData contentData) {
    // No overlap for Records in the past or for the future
    if (!contentData.isOnAir()) {
      return Single.just(false);
    }

    ChannelItem channel = AppManager.instance.getChannelManager()
        .getChannelById(contentData.getChannelId());

    // No overlap for assets on non-blackout channels
    if (!AppUtils.isBlackoutEnabled(channel)) {
      return Single.just(false);
    }

    return new BlackoutPolicyProvider()
        .isBlackedOutInRange(channel, contentData.getStartTime(), contentData.getEndTime());
  }

  /**
   * Maps one program or individual recording to an action code. It gives 6 when the series is
   * scheduled on its channel, and 8 when there is no recording and the program is not recordable.
   * Otherwise the status string is grouped and combined with the movie and on-air flags.
   */
  public final int recordingStatusCodeCheck(ContentData contentData) {
    boolean sharedRef =
        RecordingUtils.INSTANCE.isSeriesScheduledOnChannel(contentData.seriesId, contentData
            .getChannelId());

    if (sharedRef) {
      return 6;
    }

    // Check for individual recording by Content ID
    Recording existingRecording = (contentData.dataType == ContentData.Type
        .INDIVIDUAL_RECORDING)
        ? RecordingManager.INSTANCE.getRecordingById(contentData.contentId)
        : null;

    if (existingRecording == null && !RecordingUtils.INSTANCE.isProgramRecordable(contentData
        .program)) {
      return 8;
    }

    // The program's status takes priority over the recording's own status. With neither, the empty
    // string falls into the default group and yields 1.
    String recordingStatus;

    if (contentData.program != null) {
      recordingStatus = RecordingUtils.INSTANCE.getRecordingStatusForProgram(contentData
          .program);

    } else if (existingRecording != null) {
      recordingStatus = existingRecording.recording_status;
    } else {
      recordingStatus = "";
    }

    boolean isCustomAsset = (contentData.contentType == ContentData.ContentType.MOVIE);
    boolean isOnAir = contentData.isOnAir();

    int statusGroup;
    // Group numbers only select a branch below; statuses with the same outcome share one branch.
    switch (recordingStatus) {
      case "completed":
        statusGroup = 0;
        break;
      case "ongoing":
        statusGroup = 3;
        break;
      case "recording_completed_cancelled":
        statusGroup = 6;
        break;
      case "partial":
        statusGroup = 1;
        break;
      case "scheduled":
        statusGroup = 4;
        break;
      case "error":
        statusGroup = 9;
        break;
      case "discontinuity":
        statusGroup = 2;
        break;
      case "pending_recording_initiated":
        statusGroup = 5;
        break;
      case "pending_recording_cancelled":
        statusGroup = 7;
        break;
      case "pending_recording_deleted":
        statusGroup = 8;
        break;
      default:
        statusGroup = -1;
        break;
    }

    // Example: a "completed" movie on air gives 5 unless mRecordingStatus is 3, and 4 when not on
    // air. The same status on a non-movie gives 5 on air and 6 off air.
    switch (statusGroup) {
      case 0:
      case 1:
      case 2:
        if (isCustomAsset) {
          return (mRecordingStatus != 3 && isOnAir) ? 5 : 4;
        }
        return isOnAir ? 5 : 6;
      case 3:
        // For "ongoing", a movie gets 3 (cancel with confirmation) and anything else gets 6.
        return isCustomAsset ? 3 : 6;
      case 4:
      case 5:
        if (isCustomAsset) {
          // For "scheduled" or "pending_recording_initiated", a movie gets 3 on air and 2 off air
          // (cancel without confirmation); other content gets 6.
          return isOnAir ? 3 : 2;
        }
        return 6;
      case 6:
      case 7:
        // The two cancelled statuses give 5 on air and 1 otherwise. "error",
        // "pending_recording_deleted" and unknown statuses all give 1.
        return isOnAir ? 5 : 1;
      default:
        return 1;
    }
  }

  /**
   * Returns the action code that {@link #dispatchRecordAction} handles for this content
   */
  public int getRecordingActionType(ContentData contentData) {
    // With recordings disabled, every item gets code 8, which dispatchRecordAction only logs.
    if (!FeatureFlags.getEnableRecordings()) {
      return 8;
    }

    switch (contentData.dataType) {
      case PROGRAM:
      case INDIVIDUAL_RECORDING:
        return recordingStatusCodeCheck(contentData);
      case SERIES:
      case SERIES_RECORDING:
        // Series content gets 6 when the series already has recordings; otherwise 9, which checks
        // usage and opens the series options.
        if (RecordingUtils.INSTANCE.hasSeriesRecordings(contentData.seriesId)) {
          return 6;
        }
        return 9;
      case SHARED_REF:
      case SHARED_REF_SEARCH_HIT: {
        // Shared refs default to 8. An unresolved one becomes 6 if its series has recordings. A
        // resolved one becomes 7 when the result has children, and otherwise takes the status code
        // of the resolved item.
        int action = 8;
        ContentData resolvedContent = resolveSharedRef(contentData);
        if (resolvedContent == null) {
          if (RecordingUtils.INSTANCE.hasSeriesRecordings(contentData.seriesId)) {
            action = 6;
          }
        } else {
          action = StringUtils.isNotEmpty(resolvedContent.getChildren()) ? 7
              : recordingStatusCodeCheck(resolvedContent);
        }
        return action;
      }
      default:
        return 8;
    }
  }

  /**
   * Cancels without a confirmation alert, shows the cancel toast and reports action 2.
   */
  public final void recordEpisode(ContentData contentData,
      BoolIntListener recordActionCallback) {
    Completable stopRecordingCompletable = RecordingManager.INSTANCE.cancelRecording(contentData);

    executeRecordingAction(contentData, stopRecordingCompletable,
        null, new CancelToastAction(mPresenter), recordActionCallback,
        2);
  }

  public final void recordWithChannelNames(final ContentData contentData,
      boolean expectImminantExpiry, final BoolIntListener actionCallback) {

    // Channel names are read at call time and passed to SeriesStoppedToast for its text.
    String channelNames = StringUtils.join(RecordingUtils.INSTANCE
        .getChannelNamesForSeries(contentData.seriesId));

    Completable deleteRecordingCompletable = RecordingManager.INSTANCE.deleteDalnoVik
        (contentData.seriesId);

    // A true flag picks StopSeriesAlert, false picks CancelSeriesAlert. Either one receives the
    // continuation that deletes the series rule, and success reports action 6.
    Action1<Action0> recordConfirmationAlert = expectImminantExpiry
        ? StopSeriesAlert.INSTANCE : CancelSeriesAlert.INSTANCE;

    executeRecordingAction(contentData, deleteRecordingCompletable,
        recordConfirmationAlert, new SeriesStoppedToast(mPresenter, contentData, channelNames),
        actionCallback, 6);
  }

  /**
   * Retry path from handleUsageError: reruns checkUsageThenSeries behind runAfterCheck.
   */
  public void deferDalnoVik(final ContentData contentData,
      final BoolIntListener actionCallback) {

    mPresenter.runAfterCheck(() -> checkUsageThenSeries(contentData,
        actionCallback));
  }

  /**
   * Retry path from handleAvailabilityError: reruns checkAvailabilityThenRecord behind
   * runAfterCheck.
   */
  public void deferProgramRecording(final ContentData contentData,
      final BoolIntListener actionCallback) {

    mPresenter.runAfterCheck(() -> checkAvailabilityThenRecord(contentData,
        actionCallback));
  }

  /**
   * Expects at least one episode, because the title reads the first episode's subtitle; an empty
   * list throws before any alert. When the account is ready, the disaster recovery dialog is shown
   * instead.
   */
  public void confirmDeleteRecordings(final DalnoVikModel dalnoVikModel,
      BoolIntListener recordActionCallback) {

    List<ContentData> episodes = (List<ContentData>) dalnoVikModel.episodes;
    Action0 retryAction = () -> deleteSeriesRecordings(dalnoVikModel,
        recordActionCallback);

    if (AppUtils.isAccountReady()) {
      PurchaseDialogs.showDisasterRecoveryDialog();
    } else {
      // One episode gets the single-recording title; more than one gets the plural title with
      // {EPISODE_COUNT}.
      String title = mPresenter.dictionary.getString(episodes.size() > 1
              ? AppStrings.delete_all_recordings_alert_title_text
              : AppStrings.delete_all_recordings_alert_title_text_for_single_recording,
          ImmutableMap.of("{EPISODE_COUNT}", String.valueOf(episodes.size()), "{SERIES_TITLE}",
              episodes.get(0).getSubtitle()));

      SimpleAlert.SimpleAlertBuilder builder = new SimpleAlert.SimpleAlertBuilder();
      builder.title = title;
      builder.messageId = AppStrings.delete_all_recordings_alert_message_text;
      builder.setButtons(AppStrings.delete_all_button_text, -1, AppStrings.rec_alert_no);
      builder.cancelable = true;
      builder.buttonListener = new PositiveActionListener(retryAction);
      builder.showWithoutActivity();
    }
  }

  /**
   * Deletes every episode's recording through merged Completables. A failure on one episode sets
   * the shared ErrorFlag and is swallowed, so the rest still run, and a single summary toast
   * follows.
   */
  public final void deleteSeriesRecordings(final DalnoVikModel dalnoVikModel,
      final BoolIntListener recordActionCallback) {

    mPresenter.showBlockingProgress();

    // Count and title are read before the list is cleared, so the success message can use them.
    final int totalSize = dalnoVikModel.episodes.size();
    final String seriesName = dalnoVikModel.getSeriesTitle();

    List<ContentData> episodes = (List<ContentData>) dalnoVikModel.episodes;

    // A holder object lets the lambdas record failures, because captured locals must be
    // effectively final.
    final ErrorFlag flag = new ErrorFlag();

    Observable<ContentData> deleteCompletables = Observable.from(episodes).flatMapCompletable(contentData -> {
      ProgramData programData = contentData.program;
      Completable completable;
      if (programData != null) {
        completable = RecordingManager.INSTANCE.performRecordingOperation(programData, null,
            "delete", false);
      } else {
        // Episodes without program data cannot be deleted and count as failures.
        completable = Completable.error(
            new IllegalArgumentException("Can not perform Delete Recording Operation"));
      }
      return completable.doOnError((Action1<Throwable>) throwable -> {
        flag.hasError = true;
      }).onErrorComplete();
    });

    // Emits the flag only after every per-episode Completable has finished.
    Completable.fromObservable(deleteCompletables)
        .andThen(Single.just(flag))
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(result -> {
              mPresenter.hideBlockingProgress();

              // The model's episode list is cleared even when some deletions failed.
              dalnoVikModel.episodes = CollectionsKt.emptyList();

              String message;
              if (!result.hasError) {
                message = mPresenter.dictionary.getString(
                    AppStrings.delete_all_recordings_success_message,
                    ImmutableMap.of("{EPISODE_COUNT}", String.valueOf(totalSize),
                        "{SERIES_TITLE}", seriesName));
              } else {
                message = mPresenter.dictionary.getString(
                    AppStrings.delete_all_recordings_error_message);
              }
              mPresenter.showToastText(message);
              // Reports changed=true with code 4 after both full and partial success; only the
              // error branch reports false.
              recordActionCallback.onChanged(true, 4);
            },
            throwable -> {
              // Reached only if the merged stream itself fails, since per-episode errors were
              // already swallowed. The retry reruns the whole deletion.
              mPresenter.hideBlockingProgress();
              Action0 retryAction = () -> {
                deleteSeriesRecordings(dalnoVikModel, recordActionCallback);
              };
              new RecordingActionPresenter(throwable, retryAction, null,
                  mPresenter.dictionary).handleError();
              recordActionCallback.onChanged(false, 4);
            });

  }

  /**
   * Shared by the deleteSeriesRecordings lambdas; starts false and is set to true by any failed
   * episode.
   */
  public static class ErrorFlag {

    public boolean hasError;

    public ErrorFlag() {
      this.hasError = false;
    }
  }

  public RecordingActionsBase getPresenter() { return mPresenter; }

  /**
   * Unsubscribes the current operation, calls cancelRecording on the presenter, then drops the
   * presenter.
   */
  public void dispose() {
    if (mSubscription != null) {
      mSubscription.unsubscribe();
      mSubscription = null;
    }

    if (mPresenter != null) {
      mPresenter.cancelRecording();
      mPresenter = null;
    }
  }

  /**
   * Entry point for every single recording operation. Content with no program, recording or
   * dalnoVik is only logged, with no callback, unless its type is CHANNEL or SERIES. With
   * onBeforeExecute, that action receives the continuation and the operation starts only if it
   * calls it; without one, it starts at once.
   */
  public void executeRecordingAction(ContentData contentData,
                         Completable recordingOperation,
                         Action1<Action0> onBeforeExecute,
                         Action0 onSuccess,
                         BoolIntListener recordActionCallback,
                         int action) {

    if (contentData.program == null && contentData.recording == null && contentData
        .dalnoVik == null && (contentData.dataType != ContentData.Type.CHANNEL &&
        contentData.dataType != ContentData.Type.SERIES)) {

      RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.ERROR,
          "Tried to handle recording action for non-recording ContentData");

      return;
    }

    if (onBeforeExecute != null) {
      Action0 executeAction = () -> subscribeRecording(contentData, recordingOperation,
          onBeforeExecute, onSuccess, recordActionCallback, action);

      onBeforeExecute.call(executeAction);

    } else {
      subscribeRecording(contentData, recordingOperation, onBeforeExecute, onSuccess,
          recordActionCallback, action);
    }

  }

  public final void subscribeRecording(ContentData contentData,
      Completable recordingOperation,
      Action1<Action0> onBeforeExecute,
      Action0 onSuccess, BoolIntListener recordActionCallback, int action) {

    // On success progress is hidden here; on error handleRecordingError hides it.
    mPresenter.showProgress();

    // Unsubscribing the previous operation means its callbacks no longer fire.
    if (mSubscription != null) {
      mSubscription.unsubscribe();
    }

    // The Completable keeps its own scheduler; only the result handling moves to the main thread.
    mSubscription = recordingOperation
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(() -> {
              mPresenter.hideProgress();
              if (onSuccess != null) {
                onSuccess.call();
              }

              // The callback gets the action code passed in, not a status; for example,
              // recordIndividual reports (true, 4).
              if (recordActionCallback != null) {
                recordActionCallback.onChanged(true, action);
              }
            },
            throwable -> {
              // The callback hears of the failure before the error dialog appears, so callers are
              // updated even if the user then retries.
              if (recordActionCallback != null) {
                recordActionCallback.onChanged(false, action);
              }

              // The retry goes back through executeRecordingAction, so any confirmation alert is
              // shown again before the same Completable is subscribed again.
              Action0 retryAction = () -> executeRecordingAction(contentData,
                  recordingOperation, onBeforeExecute, onSuccess, recordActionCallback, action);

              handleRecordingError(throwable, retryAction, null);

            });
  }
}
