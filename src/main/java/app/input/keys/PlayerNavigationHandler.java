/*
 * Adapts remote-key handling to the live guide screen, where the playback view is a
 * LiveGuideFragment that holds an EPG fragment and a catch-up fragment. The primary and menu keys
 * switch between these two fragments. The base class instead pushes new screens for these keys. A
 * typed channel number is validated against the screen name, the number-validation setting and the
 * offer check. A valid channel is focused inside whichever guide is visible, and a rejected one is
 * reported through a toast kept in the inherited toast field.
 */
package app.input.keys;

import com.symerex.client.connect.core.ui.ToastHelper;

import app.animation.ContentSource;
import app.animation.StringIds;
import app.animation.UiFlowNavigator;
import app.content.dictionary.Dictionary;
import app.content.util.ContentUtils;
import app.epg.EpgFilterSettings;
import d.a.a.a.b.epg.ChannelItem;
import d.a.a.a.b.epg.EpgFragment;
import app.epg.catchup.CatchupGuideFragment;
import app.epg.catchup.CatchupPager;
import app.epg.loader.LiveGuideFragment;
import app.offers.ContentOfferChecker;
import app.tv.mainmenu.UiFragmentInterface;

public class PlayerNavigationHandler extends RemoteNavigationHandler {

    /**
     * Typed as the memberless PlaybackView, but the key and tuning overrides cast it to
     * LiveGuideFragment, so it must be that fragment.
     */
    public PlaybackView playerView;

    public PlayerNavigationHandler(PlaybackView playerView,
            UiFragmentInterface playerHost, ContentSource flowCallback) {
        super(playerHost, flowCallback);
        this.playerView = playerView;
    }

    @Override
    public boolean onPrimaryAction() {
        LiveGuideFragment liveFragment = (LiveGuideFragment) playerView;
        // With the EPG showing, the primary key returns the guide to its default view; in any
        // other state nothing happens, yet the key is still reported as handled.
        if (liveFragment.isFragmentVisible(liveFragment.epgFragment)) {
            liveFragment.showDefaultView(true);
        }

        return true;
    }

    @Override
    public void tuneToChannel(ChannelItem channel) {
        // The channel-number toast is dismissed before focus moves.
        toast.cancel();
        LiveGuideFragment liveFragment = (LiveGuideFragment) playerView;
        if (liveFragment.isFragmentVisible(liveFragment.catchupFragment)) {
            CatchupGuideFragment catchupFragment = liveFragment.catchupFragment;
            CatchupPager pager = catchupFragment.dataLoader;
            // Both offsets are divided by 30 and then subtracted. With 90 channels loaded (batch 3)
            // and the channel at index 150 (batch 5), pendingBatches is 2, so the batches up to the
            // channel's are loaded before it is selected. A negative result focuses it directly.
            int currentRow = pager.loadedCount / 30;
            pager.pendingBatches = pager.findStartIndex(channel.channelNumber, pager.channels) / 30 - currentRow;
            if (pager.pendingBatches < 0) {
                catchupFragment.focusChannel(channel);
            } else {
                // load the page holding the channel before selecting it
                catchupFragment.dataLoader.createLoader()
                        .doOnCompleted(() -> catchupFragment.selectChannel(channel))
                        .doOnError((rx.functions.Action1<Throwable>) CatchupGuideFragment::logLoadError)
                        .subscribe();
            }
        } else {
            // Outside catch-up, the EPG is first moved to the current server time, and only then
            // is the channel row focused by its id.
            EpgFragment epgFragment = liveFragment.epgFragment;
            epgFragment.jumpToTime(app.subscribe.TimeUtil.serverNowSeconds());
            epgFragment.contentView.setChannelFocus(channel.id, true);
        }
    }

    @Override
    public boolean onMenuKey() {
        LiveGuideFragment liveFragment = (LiveGuideFragment) playerView;
        if (liveFragment.isFragmentVisible(liveFragment.catchupFragment)) {
            // From catch-up the menu key switches back to the EPG; in any other state the key is
            // consumed without action.
            liveFragment.showEpg(true);
        }
        return true;
    }

    @Override
    public int validateChannel(ChannelItem channel) {
        // Returns -1 when tuning may go ahead, else a message id. Off the Live/Catchup screen, an
        // unavailable channel is rejected only while number validation is on. On that screen, an
        // available channel without catch-up rights is rejected. For example, an available channel
        // with is_catchup_enabled false yields channel_not_having_catchUp_right on Live/Catchup
        // but passes elsewhere.
        if (channel != null) {
            boolean available =
                    ContentOfferChecker.isAvailableForPurchase(
                            ContentUtils.channelToContentData(channel));
            // The comparison ignores case, so any casing of Live/Catchup counts as the catch-up
            // screen.
            boolean error = !((UiFlowNavigator) playerHost).uiFragment.getScreenName()
                    .equalsIgnoreCase("Live/Catchup");
            if (error) {
                //If number validation is enabled and the channel is not available,
                // then return wrong channel message
                if ((EpgFilterSettings.getInstance().isNumberValidationEnabled()) && !available) {
                    return StringIds.wrong_channel_number_entered;
                }
            } else if (available) {
                if (!channel.channelData.is_catchup_enabled) {
                    //If the channel is not a catchup channel then return the correct error message
                    return StringIds.channel_not_having_catchUp_right;
                }
            }
        } else {
            return StringIds.wrong_channel_number_entered;
        }
        return -1;
    }

    @Override
    public void showChannelError(int error) {
        // Unlike the base version, the toast is stored so that tuneToChannel and later key presses
        // can cancel it, and the text comes from the Dictionary singleton; the typed digits are
        // cleared either way.
        toast = ToastHelper.showShort(((UiFlowNavigator) playerHost).activity,
                Dictionary.getInstance().getMessage(error));
        enteredDigits = "";
    }

    /**
     * Declares no members; all access goes through the cast to LiveGuideFragment.
     */
    public interface PlaybackView {

    }
}
