package app.ui.detail.content;

import app.content.ChannelTouchListener;

/**
 * The implementation of the click listeners for the season components of the series detail
 * view.
 *
 */
public class SeasonClickListener implements ChannelTouchListener.ItemLongPressListener {
    /**
     * The view presenter to update with the click.
     */
    public final SeasonSelectorPresenter presenter;

    /**
     * Construct the listener, indicate the presenter to be updated.
     *
     * @param host
     *      The host presenter to update.
     */
    public SeasonClickListener(SeasonSelectorPresenter host) {
        // No overrides are added, so this compiles only while ItemLongPressListener requires none.
        presenter = host;
    }

}
