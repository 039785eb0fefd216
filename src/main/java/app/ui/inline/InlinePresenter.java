package app.ui.inline;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import app.analytics.RemoteLogHub;
import app.content.util.ContentUtils;
import app.epg.loader.InlineModulePresenter;
import app.subscribe.TimeUtil;
import app.track.model.StringUtils;

import rx.Single;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.event.EventConstants;

import d.a.a.a.b.epg.ProgramItem;

import java.util.List;

/**
 * State machine for the inline options
 */
public class InlinePresenter {
  private static final String TAG = InlinePresenter.class.getSimpleName();

  /**
   * Even at zero the show runs on a later main-looper pass, so when called on the main thread it
   * reads the fields that showInline assigns after posting.
   */
  private static final int INLINE_PRELOAD_DELAY = 0; // not using any for now
  /**
   * Calls to scheduleUpdate within 300 ms of each other restart the timer, so only the last
   * selection is loaded.
   */
  private static final int INLINE_UPDATE_DELAY = 300; // time until we request program update data

  public InlineHost callbacks;
  public InlineView inlineView;
  public InlineListener listener;
  public Subscription subscription;

  public String channelId;
  public View view;
  public ProgramItem program;
  public Handler handler;

  public InlinePresenter(InlineHost callbacks, InlineListener listener) {
    this.callbacks = callbacks;
    this.listener = listener;
    handler = new Handler(Looper.getMainLooper());
  }

  /**
   * Called when we should display the inline.
   *
   * @param inlineView the container view that should be responsible for showing the inline.
   * @param view       the current view that should be used for inline alignment.
   * @param program    the current program that should be used to populate the inline.
   * @param channelId  the channel identifier associated to the current program.
   */
  public void showInline(InlineView inlineView, View view, ProgramItem program, String channelId) {
    // if not yet visible or if child is visible
    if (!isViewVisible()) {
      // Cancel any load still in flight so a late result cannot bind the previous program.
      if (subscription != null) {
        subscription.unsubscribe();
        subscription = null;
      }
      // if we are not yet visible then we want to use a small delay before showing
      Runnable delaySend = showRunnable;

      // Removing before posting keeps at most one pending show.
      handler.removeCallbacks(delaySend);
      handler.postDelayed(delaySend, INLINE_PRELOAD_DELAY);
    } else if (inlineView.isShown()) {
      // something was already showing up, we need to switch it
      inlineView.hide();
    }

    // The placeholder is rebuilt from its name, start time and duration, with the channelId passed
    // here.
    if (program.isPlaceholder()) {
      // create a new placeholder with the updated time
      program = new ProgramItem(program.program.name, channelId,
                                program.program.start_time, program.program.duration);
    }

    // These are set after the show is posted; showRunnable and updateRunnable read them when they
    // run.
    this.inlineView = inlineView;
    this.view = view;
    this.program = program;
    this.channelId = channelId;
  }

  /**
   * Schedules an update for the data shown in the current inline.
   */
  public void scheduleUpdate() {
    // A pending load would bind stale data once the new update lands.
    if (subscription != null) {
      subscription.unsubscribe();
      subscription = null;
    }

    // Removing first makes rapid selection changes collapse into a single update.
    handler.removeCallbacks(updateRunnable);
    handler.postDelayed(updateRunnable, INLINE_UPDATE_DELAY);
  }

  /**
   * Indicates if the current inline popup is visible.
   *
   * @return true if the current inline popup is visible.
   */
  public boolean isViewVisible() {
    // A null inlineView means hidden; hideInline clears it.
    return inlineView != null && inlineView.isVisible();
  }

  /**
   * Updates the inline depending on the current state.
   *
   * @param view      the view to align the inline on.
   * @param program   the new program to display on the inline.
   * @param channelId the channel identifier of the new program.
   */
  public void updateInline(View view, ProgramItem program, String channelId) {

    // A bound placeholder with children but zero height still counts as shown. this.program is
    // non-null only while inlineView is set, since both are assigned and cleared together.
    boolean inlineShown = this.program != null && this.program.isPlaceholder()
                          && inlineView.getView().getChildCount() > 0
                          && inlineView.getView().getHeight() == 0;

    if (!inlineShown && !isViewVisible()) {
      // The inline is not shown.  nothing we need to do
      return;
    }

    ProgramItem updateProgram = program;

    // if the next updated program is gone due to timing, we need to make one up before comparing it (because its start/end time changes) and hide it
    if (program.isPlaceholder()) {
      // A placeholder whose window no longer contains server time is hidden instead of updated.
      if (!ContentUtils.isInRange(TimeUtil.serverNowSeconds(), program.program.start_time, program.program.end_time)) {
        hideInline(false);
        return;
      }
      // Rebuilt the same way as in showInline so the equals check below compares like with like.
      updateProgram = new ProgramItem(program.program.name, channelId, program.program.start_time,
                                      program.program.duration);
    }

    // we need to check against everything
    if (this.channelId.equals(channelId)) {
      // Only a different program triggers a reload; the same program only moves the selection.
      if (!updateProgram.equals(this.program)) {
        // if the current program is a place holder we want to set focus on the grid first, otherwise the inline view
        // will get focus
        if (this.program.isPlaceholder()) {
          // Focus goes to the new cell before the swap so the inline does not take it.
          view.requestFocus();
        }
        this.program = updateProgram;

        // The selected flag moves from the old cell to the new one.
        this.view.setSelected(false);
        this.view = view;
        this.view.setSelected(true);

        // Stays pending until updateRunnable binds the new result; on error it is never cleared.
        this.inlineView.setPendingUpdate(true);

        scheduleUpdate();
      } else if (view != this.view) {
        // the view changed but the program hasn't changed
        this.view.setSelected(false);
        this.view = view;
        this.view.setSelected(true);
        // The focus-up target follows the selected cell.
        this.inlineView.setFocusUpView(this.view);
      }
    } else {
      // we need to swap programs
      hideInline(false);
    }
  }

  /**
   * Indicates to the inline host that the inline should be hidden.
   *
   * @param shouldRequeueEpg indicates if we should focus on the selected view after hiding the inline.
   */
  public void hideInline(boolean shouldRequeueEpg) {
    // Cancelled even when not visible, so no result binds after a hide.
    if (subscription != null) {
      subscription.unsubscribe();
      subscription = null;
    }

    // When not visible, the stored fields are left unchanged.
    if (!isViewVisible()) {
      return;
    }

    // if the inline was ever shown, then we know we need to unselect the previous cell, so we need to notify it
    view.setSelected(false);
    if (shouldRequeueEpg) {
      view.requestFocus();
    }
    ((InlineModulePresenter) callbacks).unbindModule(inlineView);
    // The listener is notified after the module is unbound.
    listener.onHide(inlineView);

    // Clearing these makes any pending show or update return early.
    this.inlineView = null;
    this.view = null;
    this.program = null;
    this.channelId = null;
  }

  /**
   * Runnable that is scheduled to run after a small delay to load and show the inline.
   */
  public final Runnable showRunnable = new Runnable() {
    @Override
    public void run() {
      // The inline may have been hidden between posting and running.
      if (inlineView == null || program == null || program.getProgram() == null) {
        return;
      }

      final ContentData content = ContentUtils.programToContentData(program.getProgram());
      Single<ContentItem> result = ContentUtils.loadPlayer(content, buildChannelParams(InlinePresenter.this, program));

      // With no result nothing is bound, and the inline stays unshown.
      if (result == null) {
        return;
      }

      // Kept so later calls can cancel this load.
      subscription = result.observeOn(AndroidSchedulers.mainThread())
                           .subscribe(
                               result1 -> {

                                 inlineView.setFocusUpView(view);
                                 ((InlineModulePresenter) callbacks).bindModule(inlineView, result1);
                                 inlineView.hide();
                                 listener.onShow(inlineView);
                                 // The cell is marked selected only after content is bound.
                                 view.setSelected(true);
                               },
                               error -> RemoteLogHub.getInstance()
                                                    .log(TAG, EventConstants.LogLevel.ERROR, "Failed to load inline view {}",
                                                         error.getMessage()));
    }
  };

  /**
   * Runnable that is scheduled to run after a short delay to update the program details.
   */
  public final Runnable updateRunnable = new Runnable() {
    @Override
    public void run() {

      // we could have hidden the inline during the update time, so we want to check if we are still showing before we do the update
      if (inlineView == null || program == null || program.getProgram() == null) {
        return;
      }

      final ContentData content = ContentUtils.programToContentData(program.getProgram());
      Single<ContentItem> result = ContentUtils.loadPlayer(content, buildChannelParams(InlinePresenter.this, program));

      if (result == null) {
        return;
      }

      // The old module is unbound before the new result is bound.
      subscription = result.observeOn(AndroidSchedulers.mainThread())
                           .subscribe(
                               result1 -> {

                                 ((InlineModulePresenter) callbacks).unbindModule(inlineView);
                                 inlineView.setFocusUpView(view);
                                 ((InlineModulePresenter) callbacks).bindModule(inlineView, result1);

                                 // Clears the flag set in updateInline.
                                 inlineView.setPendingUpdate(false);
                               },
                               error -> RemoteLogHub.getInstance()
                                                    .log(TAG, EventConstants.LogLevel.ERROR, "Failed to update inline view {}",
                                                         error.getMessage()));

    }
  };

  /**
   * Text is the program's single provider network, or null unless the list has exactly one entry;
   * enabled is always true. For example, a list holding only "A" gives "A", while an empty list or
   * two entries give null.
   */
  public static TextState buildChannelParams(InlinePresenter inlinePresenter, ProgramItem program) {
    // Prepare channel information
    List<String> programNetworks = program.getProgram().provider_networks;
    String source = !StringUtils.isNotEmpty(programNetworks) || programNetworks.size() != 1
        ? null
        : programNetworks.get(0);

    TextState channelText = new TextState();
    channelText.text = source;
    channelText.enabled = true;
    return channelText;
  }
}
