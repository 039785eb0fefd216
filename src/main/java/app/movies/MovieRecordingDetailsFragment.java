/*
 * Shows one recording and wires its play, record and info buttons. contentData2 must be set before
 * onCreate and onViewCreated, because both read its recording. onCreate watches recording-action
 * successes and marks matching data stale. Each onViewCreated then either refetches the recording
 * by program_id or reuses contentData2, and hands the result to RecordingDetailsSubscriber, which
 * calls the static bindContent. onStop remembers the focused view id, and bindContent picks a
 * default focus only when none is remembered and then restores it. A deleted recording and
 * record-button actions both pop this screen.
 */
package app.movies;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import rx.Subscription;
import rx.functions.Action0;
import rx.Single;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.recording.RecordingManager;
import com.symerex.client.connect.core.recording.RecordingUtils;
import com.symerex.client.connect.core.ui.AnimatedButton;
import com.symerex.client.connect.core.util.DeviceType;

import app.track.model.StringUtils;
import app.captions.ReceiverOwner;
import app.recordings.manage.BoolIntListener;
import app.recordings.manage.RecordingButtonBinder;
import app.content.dictionary.Dictionary;
import app.animation.DimenIds;
import app.animation.LayoutIds;
import app.animation.StringIds;
import app.animation.TvControllerFragment;
import app.animation.UiFlowNavigator;
import app.animation.ViewIds;
import app.tv.mainmenu.BaseFragment;
import app.recording.KeyShortcutPresenter;
import d.a.a.a.a.tvhome.playback.PlaybackFlow;

import rx.schedulers.Schedulers;

/**
 * Fragment showing the details of an individual recording,
 * with play, record and info buttons.
 */
public class MovieRecordingDetailsFragment extends BaseFragment {
    /**
     * Used as the log tag by RecordingDetailsSubscriber.
     */
    public static final String TAG7 = MovieRecordingDetailsFragment.class.getSimpleName();

    /**
     * Replaced by the action-success subscription and by the subscriber's successful results.
     * bindContent reads it for visibility, descriptions and clicks.
     */
    public ContentData contentData2;

    public AnimatedButton recordButton;
    public AnimatedButton playButton;
    public TextView discontinuityText;
    public AnimatedButton infoButton;
    /**
     * Optional callback, run before popping when the recording is deleted or when the record
     * action succeeds with code 4 or 2.
     */
    public Action0 onPlayAction;
    public Subscription recordingSubscription;
    public Subscription contentSubscription;
    /**
     * -1 means no focus target has been chosen yet. bindContent sets a default only while it is
     * -1, and onStop overwrites it with whatever view had focus.
     */
    public int focusedViewId = -1;
    /**
     * Starts true, so the first view creation always fetches. It is set again when a matching
     * recording action succeeds and cleared when a fetch succeeds.
     */
    public boolean needsRefresh = true;
    /**
     * Lets the not-found alert appear at most once. The subscriber clears it after its first
     * handled success.
     */
    public boolean showNotFoundAlert = true;
    public float textSize;

    @Override
    public void onRecordingDeleted() {
        // The callback runs before the pop, while the fragment is still in place.
        if (onPlayAction != null) {
            onPlayAction.call();
        }
        ((UiFlowNavigator) uiFragmentInterface).doPop(true);
    }

    /**
     * Falls back to the root view when the remembered id matches no view or that view isn't
     * visible. An id of -1 equals View.NO_ID, so findViewById returns null and the root takes
     * focus.
     */
    public final void restoreFocus() {
        if (getView() == null) {
            return;
        }

        View view = getView().findViewById(focusedViewId);

        if (view == null || view.getVisibility() != View.VISIBLE) {
            getView().requestFocus();
        } else {
            view.requestFocus();
        }
    }

    /**
     * Used as the not-found alert's cancel listener, so dismissing the alert also leaves the
     * screen.
     */
    public void onDismiss(DialogInterface dialog) {
        if (uiFragmentInterface != null) {
            ((UiFlowNavigator) uiFragmentInterface).doPop(true);
        }
    }

    /**
     * Only the positive button pops, and any other button leaves the screen as it is.
     */
    public void onDialogClick(int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            if (uiFragmentInterface != null) {
                ((UiFlowNavigator) uiFragmentInterface).doPop(true);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isInitialized = true;
        // A match on either the recording id or the shared reference id replaces contentData2 and
        // marks it stale. No rebind happens here, so the new data shows on the next onViewCreated.
        // The subscription stays active until onDestroy.
        recordingSubscription = RecordingManager.instance.getRecordingActionSuccess().subscribe(data -> {
            if (data.recording.id.equals(contentData2.recording.id)
                    || data.getSharedRefId().equals(contentData2.getSharedRefId())) {
                needsRefresh = true;
                contentData2 = data;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.tv_movies_recording_details, container, false);
        boolean a11yEnabled = AppManager.coreManager.getAccessibilityHelper().isEnabled();
        // Only on Fire TV with accessibility enabled does the root view become focusable, so it
        // can itself take focus when no button does.
        if (a11yEnabled && AppManager.getDeviceType() == DeviceType.FIRE_TV) {
            view.setFocusable(true);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        // Both subscriptions are cancelled here. Without that, a late result would reach a
        // destroyed fragment.
        if (recordingSubscription != null) {
            recordingSubscription.unsubscribe();
        }

        if (contentSubscription != null) {
            contentSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Remembers the focused view so that focus returns to it when the view is bound again
        // later.
        View focused = getView().findFocus();
        if (focused != null) {
            focusedViewId = focused.getId();
        }
    }

    @Override
    public String getScreenName() {
        return "Movie Recording Details";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recordButton = view.findViewById(ViewIds.movie_recording_details_record_button);
        playButton = view.findViewById(ViewIds.movie_recording_details_play_button);
        discontinuityText = view.findViewById(ViewIds.discontinuity_recording_text);
        infoButton = view.findViewById(ViewIds.movie_recording_details_info_button);

        // Spinners
        ((TvControllerFragment) controller).showSpinner();
        // Refetch the recording when it may have changed, else reuse the current data
        if (contentSubscription != null) {
            // Cancelling the earlier request means only the latest result reaches bindContent.
            contentSubscription.unsubscribe();
        }

        ContentData content = contentData2;
        // With needsRefresh set, the recording is fetched by program_id and the flag is cleared by
        // the lambda given the fetched data. Otherwise the current contentData2 is passed to Single.just.
        // Either way the result goes to RecordingDetailsSubscriber.
        contentSubscription = (needsRefresh
                ? RecordingManager.instance.fetchIndividualRecording(content.recording.program_id)
                .doOnSuccess(data -> needsRefresh = false)
                : Single.just(content))
                .subscribeOn(Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new RecordingDetailsSubscriber(this));
    }

    /**
     * Called from RecordingDetailsSubscriber on success and also on error, when contentData2 still
     * holds the data it had before. Rebinding replaces the earlier listeners, because each setter
     * keeps only one listener.
     */
    public static void bindContent(MovieRecordingDetailsFragment fragment) {
        // The play button is shown only for playable recordings.
        if (ReceiverOwner.canPlay(fragment.contentData2)) {
            fragment.playButton.setVisibility(View.VISIBLE);
            // Play becomes the default focus only when no earlier focus was remembered.
            if (fragment.focusedViewId == -1) {
                fragment.focusedViewId = fragment.playButton.getId();
            }
            if (RecordingUtils.instance.isDiscontinuity(fragment.contentData2.recording)) {
                fragment.discontinuityText.setVisibility(View.VISIBLE);
            }
            // The accessible label joins the button text, the title and the localized recording
            // word. The same pattern is used for the info and record buttons.
            fragment.playButton.setContentDescription(StringUtils.join(new CharSequence[] { fragment.playButton.getText(), fragment.contentData2.title,
                    Dictionary.getInstance().getString(StringIds.accessibility_recording) }));
            fragment.playButton.setOnFocusChangeListener((view, hasFocus) -> {
                if (view.hasFocus()) {
                    if (fragment.discontinuityText.getVisibility() == View.VISIBLE) {
                        // Enlarge the discontinuity text while the play button has focus.
                        fragment.textSize = fragment.getResources().getDimension(DimenIds.movie_recording_details_discontinuity_text_zoom_state_font_size);
                        fragment.discontinuityText.setTextSize(fragment.textSize);
                        fragment.discontinuityText.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                        // Gives 5000 ms before the discontinuity text is announced as
                        // accessibility-focused.
                        long delayMilliseconds = 5000;
                        view.postDelayed(() -> {
                            fragment.discontinuityText.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
                        }, delayMilliseconds);
                    }
                } else {
                    // Restore the font size when focus leaves the play button.
                    fragment.textSize = fragment.getResources().getDimension(DimenIds.movie_recording_details_discontinuity_text_normal_state_font_size);
                    fragment.discontinuityText.setTextSize(fragment.textSize);
                }
            });
        }
        // The click listener is set even when the play button stays hidden. The recording is
        // looked up by id at click time, so playback uses RecordingUtils' current copy rather than
        // the bound one.
        fragment.playButton.setOnClickListener(view ->
                PlaybackFlow.checkPlaybackAndLogin(
                        app.content.util.ContentUtils.recordingToContentData(RecordingUtils.instance.getRecordingById(fragment.contentData2.recording.id)),
                        fragment.uiFragmentInterface, fragment.controller, false));

        // Info is always shown and opens the content view for the bound data.
        fragment.infoButton.setVisibility(View.VISIBLE);
        fragment.infoButton.setContentDescription(StringUtils.join(new CharSequence[] { fragment.infoButton.getText(), fragment.contentData2.title,
                Dictionary.getInstance().getString(StringIds.accessibility_recording) }));
        fragment.infoButton.setOnClickListener(view ->
                ((UiFlowNavigator) fragment.uiFragmentInterface).showContent(fragment.contentData2));

        KeyShortcutPresenter keyShortcutPresenter = new KeyShortcutPresenter(fragment.uiFragmentInterface, fragment.controller);
        // Every outcome pops the screen. Only a successful result with code 4 or 2 runs
        // onPlayAction first.
        BoolIntListener actionListener = (isSuccessful, code) -> {
            if (isSuccessful &&
                    (code == 4 || code == 2)) {
                if (fragment.onPlayAction != null) {
                    fragment.onPlayAction.call();
                }
                ((UiFlowNavigator) fragment.uiFragmentInterface).doPop(true);
            } else {
                ((UiFlowNavigator) fragment.uiFragmentInterface).doPop(true);
            }
        };

        keyShortcutPresenter.bindWithOptions(fragment.recordButton, fragment.contentData2, 3, actionListener, true);
        // isShown is false while play stays hidden, and then record becomes the default focus if
        // none was remembered.
        if (!fragment.playButton.isShown()) {
            if (fragment.focusedViewId == -1) {
                fragment.focusedViewId = fragment.recordButton.getId();
            }
        }
        fragment.recordButton.setContentDescription(StringUtils.join(new CharSequence[] { fragment.recordButton.getText(), fragment.contentData2.title,
                Dictionary.getInstance().getString(StringIds.accessibility_recording) }));
        boolean a11yEnabled = AppManager.coreManager.getAccessibilityHelper().isEnabled();
        // With accessibility on, restoring focus is posted to the main handler. Otherwise the same
        // fallback logic as restoreFocus runs inline right away.
        if (a11yEnabled) {
            // Restore focus after the pending view updates have run.
            fragment.mainHandler.post(fragment::restoreFocus);
        } else {
            // if accessibility is off we can just call restore focus directly
            if (fragment.getView() != null) {
                View focusedView = fragment.getView().findViewById(fragment.focusedViewId);

                if (focusedView == null || focusedView.getVisibility() != View.VISIBLE) {
                    fragment.getView().requestFocus();
                } else {
                    focusedView.requestFocus();
                }
            }
        }
    }

    /**
     * On back, makes the view of the previous back stack entry
     * important for accessibility again.
     */
    @Override
    public boolean onKeyUp(KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                final androidx.fragment.app.FragmentManager fm = getFragmentManager();
                if (fm != null) {
                    // Relies on the previous fragment being tagged with the decimal string of
                    // fm.getBackStackEntryCount() - 1, for example "2" when it returns 3. Its view must not be
                    // null.
                    Fragment previousFragment = fm.findFragmentByTag(String.valueOf(fm.getBackStackEntryCount() - 1));
                    // No fragment is found when the tag doesn't match, for example when the back
                    // stack is empty and the tag becomes "-1".
                    if (previousFragment != null) {
                        previousFragment.getView().setImportantForAccessibility(
                           View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                    }
                }
                break;
        }
        // The key is never consumed here, so the base class still handles Back.
        return super.onKeyUp(event);
    }
}
