/*
 * Static helpers shared by the browse screens: looking up an item in a row, mapping a layout
 * template name to a card type code, creating a dialog fragment by tag, turning off row shadows,
 * running a clock label, and showing or hiding optional text.
 */
package app.browse.paging;

import android.view.View;
import android.widget.TextView;

import rx.Subscription;
import rx.Observable;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.event.EventConstants;

import app.analytics.RemoteLogHub;
import app.content.PurchaseDialogs;
import app.subscribe.TimeUtil;
import app.track.model.StringUtils;
import app.ui.helper.BaseDialogFragment;
import app.ui.helper.QuickChannelInfoFragment;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.VerticalGridPresenter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;

/**
 * Helper methods for browse-related fragments
 *
 */

public class BrowseHelper extends PurchaseDialogs {
    /**
     * Returns -1 for a null row; otherwise the row's adapter must be an ArrayObjectAdapter.
     */
    public static int indexOfItem(ContentData item, ListRow row) {
        return row == null ? -1 : ((ArrayObjectAdapter) row.getAdapter()).indexOf(item);
    }

    /**
     * Unknown names map to 0; a null template throws NullPointerException because the switch is on
     * a String.
     */
    public static int getTileTypeForTemplate(String template) {
        int cardType;
        switch (template) {
            case "landscape_horizontal":
            case "landscape_horizontal_snap":
            case "landscape_brief":
            case "landscape_grid":
                cardType = 1;
                break;

            case "poster_horizontal":
            case "poster_brief":
            case "poster_grid":
                cardType = 2;
                break;

            case "logo_horizontal":
            case "logo_brief":
            case "logo_grid":
                cardType = 5;
                break;

            case "small_landscape_list":
                cardType = 3;
                break;

            case "card_horizontal":
                cardType = 7;
                break;

            case "full_bleed":
                cardType = 8;
                break;

            default:
                cardType = 0;
        }

        return cardType;
    }

    /**
     * Only the "QuickChannelInfoFragment" tag is recognised; any other tag, or null, returns null.
     */
    public static BaseDialogFragment createFragmentForTag(String tag) {
        BaseDialogFragment fragment = null;
        if ("QuickChannelInfoFragment".equals(tag)) {
            fragment = new QuickChannelInfoFragment();
        }
        return fragment;
    }

    /**
     * Only ListRowPresenter and VerticalGridPresenter have their shadows turned off; other
     * presenters come back unchanged.
     */
    public static Presenter disableItemAnimation(Presenter presenter) {
        if (presenter instanceof ListRowPresenter) {
            ((ListRowPresenter) presenter).setShadowEnabled(false);
        } else if (presenter instanceof VerticalGridPresenter) {
            ((VerticalGridPresenter) presenter).setShadowEnabled(false);
        }
        return presenter;
    }

    public static PresenterSelector disableRowAnimations(PresenterSelector rowPresenter) {
        if (rowPresenter != null) {
            for (Presenter presenter : rowPresenter.getPresenters()) {
                disableItemAnimation(presenter);
            }
        }
        return rowPresenter;
    }

    /**
     * Sets the label right away and then every 10 seconds on the main thread; the caller must
     * unsubscribe the returned Subscription to stop it, and a null label makes each tick do
     * nothing.
     */
    public static Subscription startClock(final TextView tvClock) {
        return Observable.interval(0L, 10L, TimeUnit.SECONDS)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(tick -> {
                    if (tvClock != null) {
                        tvClock.setText(TimeUtil.formatWithDefaultPattern(new Date(TimeUtil.serverNowMillis())));
                    }
                }, err ->
                    RemoteLogHub.getInstance().log("m", EventConstants.LogLevel.ERROR,
                            "Failed to update EPG Clock with error: " + err, new Object[0]));
    }

    /**
     * Empty or null text hides the widget with GONE, so it takes no layout space.
     */
    public static void setOptionalText(TextView tvWidget, String text) {
        if (StringUtils.isNotEmpty(text)) {
            tvWidget.setText(text);
            tvWidget.setVisibility(View.VISIBLE);
        } else {
            tvWidget.setVisibility(View.GONE);
        }
    }
}
