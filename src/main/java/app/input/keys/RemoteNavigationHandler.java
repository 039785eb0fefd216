/*
 * Maps remote-control keys to navigation on the host: category fragments, a networks list, home,
 * an info page, and playback resume or start. Channel-number entry runs through shared state. Each
 * digit is appended to enteredDigits and published on digitSubject. A 2500 ms debounce then strips
 * leading zeros and calls tuneToChannelNumber, while submitChannelNumber cancels the wait and
 * looks the number up at once. tuneToChannelNumber resolves the number to a channel, then calls
 * validateChannel and either tuneToChannel or showChannelError; subclasses override these hooks to
 * change the rules and the target. Most methods cast playerHost to UiFlowNavigator, so the host
 * must be one.
 */
package app.input.keys;

import android.support.v4.media.session.MediaControllerCompat;
import android.widget.Toast;

import rx.Subscription;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.featureflags.FeatureFlags;
import com.symerex.client.connect.core.flow.FlowAction;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.media.constants.MediaConstants;
import com.symerex.client.connect.core.ui.ToastHelper;
import com.symerex.client.connect.tv.deeplink.TVDeeplinkActionHandler;

import app.analytics.RemoteLogHub;
import app.animation.ContentSource;
import app.animation.StringIds;
import app.animation.UiFlowNavigator;
import app.captions.MediaSessionManager;
import app.captions.PlaybackAlerts;
import app.channel.switching.PlaybackHelper;
import app.content.util.ContentUtils;
import app.di.AppComponent;
import d.a.a.a.b.epg.ChannelItem;
import app.media.session.PlaybackSession;
import app.playback.resolution.PlaybackTimingState;
import app.playback.session.PlaybackSessionModel;
import app.recordings.NetworkSeeAllFragment;
import d.a.a.a.b.tiles.TileSection;
import app.track.model.StringUtils;
import app.tv.mainmenu.BaseFragment;
import app.tv.mainmenu.UiFragmentInterface;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import rx.subjects.PublishSubject;

/**
 * This class handles the remote control action for the Remote
 */
public class RemoteNavigationHandler implements ActionHandler {

    /**
     * Digits typed so far, never longer than the channel manager's maximum; cleared when a channel
     * is tuned or an error is shown.
     */
    public String enteredDigits = "";
    public UiFragmentInterface playerHost;
    public ContentSource flowCallback;
    /**
     * Toast echoing the typed digits; cancelled when a digit overflows the limit and before each
     * lookup.
     */
    public Toast toast = null;
    /**
     * Created once per handler and shared by every debounced subscription; it does not replay
     * values, so a subscriber only sees digits published after it subscribes.
     */
    public PublishSubject<String> digitSubject;
    /**
     * The pending debounced lookup; replaced on each accepted digit and unsubscribed by
     * submitChannelNumber.
     */
    public Subscription numberInputSubscription;

    public RemoteNavigationHandler(UiFragmentInterface playerHost, ContentSource flowCallback) {
        this.playerHost = playerHost;
        this.flowCallback = flowCallback;
        digitSubject = PublishSubject.create();
    }


    /**
     * Action Handler implementation
     */
    @Override
    public boolean onPrimaryAction() {
        // Without a host there is nowhere to navigate, so the key is reported as unhandled.
        if (playerHost == null) {
            return false;
        }
        ((UiFlowNavigator) playerHost).dismissUI();
        BaseFragment catchUpFragment =
                BaseFragment.createFragmentForCategory("catch_up");
        ((UiFlowNavigator) playerHost).pushUIFragment(catchUpFragment, true);
        return true;
    }

    @Override
    public boolean onNextAction() {
        ((UiFlowNavigator) playerHost).popToFirstFragment(true);
        ((UiFlowNavigator) playerHost).hideUI();

        //Show the Networks list of Series
        NetworkSeeAllFragment netWorkSeeAllFragment = new NetworkSeeAllFragment();
        // The section is titled with the localized network message and given an empty item list;
        // the remaining arguments are fixed strings.
        netWorkSeeAllFragment.moduleData = new TileSection(
                ((AppComponent.RestClientComponent) AppManager.appComponent).getClientDictionary()
                        .getMessage(StringIds.network),
                "networks_series", "app:",
                Collections.emptyList(),
                "logo_horizontal");
        ((UiFlowNavigator) playerHost).pushUIFragment(netWorkSeeAllFragment, true);
        return true;
    }

    /**
     * Action Handler implementation
     */
    @Override
    public boolean onMenuKey() {
        RemoteLogHub.getInstance().logDebug("b", "Opening program guide");
        ((UiFlowNavigator) playerHost).dismissUI();
        BaseFragment fragment = BaseFragment.createFragmentForCategory("live");
        ((UiFlowNavigator) playerHost).pushUIFragment(fragment, true);
        return true;
    }

    /**
     * Action Handler implementation
     */
    @Override
    public boolean onNumberKey(int number) {

        // While the feature flag hides channel numbers, digits are ignored but the key is still
        // reported as handled.
        if (FeatureFlags.getShowChannelNumbers()) {

            String signal = String.valueOf(number);
            // The length is checked before appending. With a maximum of 3 and 12 already typed,
            // pressing 5 gives length 3 and 125 is kept; a further 7 gives 4, so 125 stays
            // unchanged and the echo toast is cancelled.
            int totalLength = (this.enteredDigits + signal).length();
            int maxDigits = AppManager.coreComponent.getChannelManager().getMaxDigits();
            boolean valid = totalLength > 0 && totalLength <= maxDigits;
            if (valid) {
                this.enteredDigits = this.enteredDigits + signal;
                // Each accepted digit restarts the wait: the old subscription is dropped and a new
                // one is made before the value is published.
                if (numberInputSubscription != null) {
                    numberInputSubscription.unsubscribe();
                }
                // The lookup fires only after 2500 ms without another digit, on the main thread
                // because it drives the UI. For example, 0, 0, 7 typed quickly arrive as 007 and
                // are stripped to 7, while a string of only zeros becomes empty.
                numberInputSubscription = digitSubject.debounce(2500L, TimeUnit.MILLISECONDS)
                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(digits -> {
                            // drop leading zeros before looking the channel up
                            StringBuilder builder = new StringBuilder();
                            boolean leadingZerosSkipped = false;
                            for (char digit : digits.toCharArray()) {
                                if (leadingZerosSkipped || digit != '0') {
                                    builder.append(digit);
                                    leadingZerosSkipped = true;
                                }
                            }
                            tuneToChannelNumber(builder.toString());
                        });
                toast = ToastHelper
                        .showToast(((UiFlowNavigator) playerHost).activity, enteredDigits,
                                ToastHelper.Duration.LONG, true);
                // Publishing must come after subscribing; a value pushed earlier would reach no
                // subscriber and no lookup would run.
                digitSubject.onNext(enteredDigits);
            } else if (toast != null) {
                toast.cancel();
            }
        }
        return true;
    }

    public boolean openMenu() {
        RemoteLogHub.getInstance().log("b", EventConstants.LogLevel.DEBUG,
                "Opening home screen", new Object[0]);
        UiFragmentInterface fragmentInterface = playerHost;
        // Returns the dispatcher's result for a /navigate action whose single argument is home.
        return TVDeeplinkActionHandler.dispatchToFragment(fragmentInterface,
                new FlowAction("/navigate",
                        Collections.singletonList("home"), null));
    }

    public boolean togglePlayback() {
        RemoteLogHub.getInstance().logDebug("b", "Opening home screen");
        MediaSessionManager mediaSessionManager = MediaSessionManager.getInstance();

        PlaybackSession currentSession = mediaSessionManager.currentSession;

        // A live session is resumed in place by seeking to the position PlaybackAlerts computes
        // and then playing. Anything else, including a session with no model, starts initial
        // playback afresh.
        if (currentSession.sessionModel != null &&
                currentSession.sessionModel.mediaType == MediaConstants.MEDIA_TYPE.LIVE) {
            MediaControllerCompat.TransportControls controls = currentSession.mediaController.getTransportControls();
            controls.seekTo(PlaybackAlerts.getPlaybackPosition(currentSession));
            controls.play();
        } else {
            new PlaybackHelper(playerHost, flowCallback)
                    .startInitialPlayback(true);
        }
        return true;
    }

    public boolean showInfo() {
        if (playerHost == null) {
            return false;
        }
        // The key is left unhandled when there is no program in the current playback session.
        ContentData content = null;
        PlaybackSessionModel sessionModel = MediaSessionManager.getInstance().getPlaybackSession();
        if (sessionModel != null) {
            content = sessionModel.programContent;
        }
        if (content != null) {
            // For movies the detail fragment is built before the pop; for other types it is built
            // after the pop and pushed only when creation returns one.
            if (ContentData.ContentType.MOVIE == content.contentType) {
                BaseFragment movieFragment =
                        ((UiFlowNavigator) playerHost).createFragment(content, null);
                ((UiFlowNavigator) playerHost).doPop(true);
                ((UiFlowNavigator) playerHost).pushUIFragment(movieFragment, true);
            } else {
                ((UiFlowNavigator) playerHost).doPop(true);
                UiFlowNavigator navigator = (UiFlowNavigator) playerHost;
                BaseFragment contentFragment = navigator.createFragment(content, null);
                if (contentFragment != null) {
                    navigator.pushUIFragment(contentFragment, true);
                }
            }
            return true;
        }
        return false;
    }

    public boolean submitChannelNumber() {
        if (!FeatureFlags.getShowChannelNumbers()) {
            return false;
        }

        // Bypasses the debounce and looks the digits up with their leading zeros intact;
        // Long.parseLong reads 007 as 7 anyway. An empty or over-long entry returns false.
        int totalLength = enteredDigits.length();
        int maxDigits = AppManager.coreComponent.getChannelManager().getMaxDigits();
        boolean valid = totalLength > 0 && totalLength <= maxDigits;
        if (valid) {
            // Cancelling the pending debounce stops the same number from being looked up again
            // 2500 ms later.
            if (numberInputSubscription != null) {
                numberInputSubscription.unsubscribe();
            }
            tuneToChannelNumber(enteredDigits);
            return true;
        }
        return false;
    }

    public boolean openSearch() {
        // Unwinds to the first fragment and asks the host to show home with no flow action.
        RemoteLogHub.getInstance().logDebug("b", "Opening search screen");
        ((UiFlowNavigator) playerHost).popToFirstFragment(true);
        ((UiFlowNavigator) playerHost).showHome((FlowAction) null);
        return true;
    }

    public final void tuneToChannelNumber(String newChannel) {
        // A non-numeric string leaves the request null, and validateChannel turns that into an
        // error. Success clears the digits before tuning; failure goes to showChannelError, which
        // clears them too.
        if (toast != null) {
            toast.cancel();
        }
        ChannelItem request = null;
        if (StringUtils.isNumeric(newChannel)) {
            request = AppManager.coreComponent.getChannelManager()
                    .getChannelByNumber(Long.parseLong(newChannel));
        }
        int error = validateChannel(request);
        if (error == -1) {
            enteredDigits = "";
            tuneToChannel(request);
        } else {
            showChannelError(error);
        }
    }

    /**
     * Called in `tuneToChannelNumber` to check if user inserted valid channel
     *
     * @param newChannel Channel that user inserted
     * @return error if it is incorrect or -1 if it is correct
     */
    public int validateChannel(ChannelItem newChannel) {
        // In the base rule, any number that resolved to a channel is accepted.
        return newChannel != null ? -1 : StringIds.channel_does_not_exist;
    }

    public void showChannelError(int errorMessageId) {
        // The toast is not stored in the toast field, so later cancel calls in this class leave it
        // showing.
        ToastHelper.showShort(
                ((UiFlowNavigator) playerHost).activity,
                ((AppComponent.RestClientComponent) AppManager.appComponent).getClientDictionary()
                        .getMessage(errorMessageId));
        enteredDigits = "";
    }

    public void tuneToChannel(ChannelItem channelItem) {
        MediaSessionManager mediaSessionManager = MediaSessionManager.getInstance();
        ContentData currentContent = null;
        PlaybackSessionModel sessionModel = mediaSessionManager.getPlaybackSession();
        if (sessionModel != null) {
            currentContent = sessionModel.programContent;
        }
        // Tuning is skipped only when the program now on air already belongs to the requested
        // channel. The id comes from channelInfo when present, else from the program's channel_id,
        // and ids compare ignoring case. With ABC on air and abc requested, nothing happens; with
        // no id known, or nothing on air, it tunes.
        boolean shouldTune = true;
        if (currentContent != null && currentContent.isOnAir()) {
            if (currentContent.channelInfo != null
                    && currentContent.channelInfo.id != null) {
                shouldTune = !channelItem.id.equalsIgnoreCase(currentContent.channelInfo.id);
            } else {
                if (currentContent.program != null
                        && currentContent.program.channel_id != null) {
                    shouldTune =
                            !channelItem.id.equalsIgnoreCase(currentContent.program.channel_id);
                }
            }

        }
        if (shouldTune) {
            ((UiFlowNavigator) playerHost).dismissUI();
            ContentData newContent = ContentUtils.channelToContentData(channelItem);
            BaseFragment baseFragment =
                    ((UiFlowNavigator) playerHost).uiFragment;
            // The old fragment's current channel is cleared before the new playback starts.
            if (baseFragment != null && baseFragment.channelChangeHelper != null) {
                baseFragment.channelChangeHelper.setCurrentChannel(null);
            }
            // A fresh PlaybackHelper is made per call with the same host and callback that
            // togglePlayback uses.
            PlaybackHelper playbackHelper = new PlaybackHelper(playerHost, flowCallback);
            PlaybackTimingState timingState = new PlaybackTimingState(newContent);
            timingState.seeking = true;
            playbackHelper.startPlayback(timingState);
        }
    }

}
