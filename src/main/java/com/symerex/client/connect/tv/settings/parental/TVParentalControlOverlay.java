package com.symerex.client.connect.tv.settings.parental;

/**
 * The parental-control overlay of TV playback. A locked channel can be left with the channel keys,
 * so the overlay names the two directions a channel change can take; the playback screen
 * (BaseFragment.channelDirectionForKey) maps the keys to them and ChannelPicker walks the lineup
 * in that direction.
 */
public class TVParentalControlOverlay {

    /**
     * DIRECTION_UP goes to the next channel of the lineup, DIRECTION_DOWN to the previous one.
     */
    public enum ChannelChangeDirection {
        DIRECTION_UP,
        DIRECTION_DOWN
    }
}
