/*
 * Builds leanback rows for a content list. Subclasses supply the presenter selector, the data
 * model and a source observable. When the source completes, the model's playable and upcoming
 * lists become rows, replacing any earlier rows. The source is subscribed on the io scheduler and
 * the rows are filled on the main thread. Each list adds one header row for its first item
 * followed by plain rows.
 */
package app.ui.details;

import android.os.Bundle;
import android.view.View;

import rx.Completable;
import rx.Observable;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.event.EventConstants;

import app.content.AppUtils;
import app.content.dictionary.Dictionary;
import app.content2.AbstractContentList;
import app.analytics.RemoteLogHub;
import app.animation.ContentSource;
import app.animation.StringIds;
import app.animation.TvControllerFragment;
import app.tv.mainmenu.UiFragmentInterface;
import app.tv.presenters.ContentPresenterRow;
import app.tv.presenters.ContentRow;
import app.track.model.StringUtils;

import java.util.List;

import androidx.leanback.app.RowsSupportFragment;
import androidx.leanback.widget.PresenterSelector;
import androidx.leanback.widget.HeaderItem;

import rx.schedulers.Schedulers;

/**
 * Base class for rendering a list of grouped content items such
 * as movies, shows, seasons, etc...
 *
 */
public abstract class ContentListFragment extends RowsSupportFragment {

    public static final String TAG = ContentListFragment.class.getSimpleName();

    public ContentData content;

    public AbstractContentList dataModel;

    public ContentSource presenter;

    public androidx.leanback.widget.ArrayObjectAdapter adapter;

    public UiFragmentInterface dataSource;


    @Override
    public void onStart() {
        super.onStart();

        // reportCurrentScreen is reached through a cast, so a non-null presenter must be a
        // TvControllerFragment.
        if (presenter != null) {
            ((TvControllerFragment) presenter).reportCurrentScreen();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // The model is created before the source is subscribed, and its playableItems and
        // upcomingItems are read when the source completes.
        dataModel = createDataModel();

        adapter = new androidx.leanback.widget.ArrayObjectAdapter(createPresenterSelector());

        setAdapter(adapter);

        // fromObservable ignores emitted items; only completion or error matters.
        final Completable completable = Completable.fromObservable(createContentSource()).subscribeOn(Schedulers.io());
        completable.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(() -> {

            final List<ContentData> playable = dataModel.playableItems;
            final List<ContentData> upsell = dataModel.upcomingItems;
            // This stays true when there are no playable items, so upcoming items are still shown
            // on their own.
            boolean hasSubscribed = true;

            if (adapter.size() > 0) {
                adapter.clear();
            }

            final Dictionary dictionary = Dictionary.getInstance();

            if (StringUtils.hasItems(playable)) {
                // Example: with 3 playable and 2 upcoming items and showsUnsubscribedContent true,
                // both sections appear and the first header gets the subscribed text. If it is
                // false, only the 3 playable rows appear, under an empty header.
                hasSubscribed = AppUtils.showsUnsubscribedContent();
                final String title = (hasSubscribed && StringUtils.hasItems(upsell)) ?
                        dictionary.getString(StringIds.subscribed_text) : "";
                addRows(title, "", playable);
            }

            if (StringUtils.hasItems(upsell) && hasSubscribed) {
                final String title = dictionary.getString(StringIds.subscription_required_text);
                final String description = dictionary.getString(StringIds.subscription_required_subtitle);
                addRows(title, description, upsell);
            }
        }, (throwable) -> RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.ERROR,
                "Error occurs during loadData() : {}", new Object[]{throwable}));

    }

    /**
     * Creates the presenter selector used by the rows adapter.
     */
    public abstract PresenterSelector createPresenterSelector();

    /**
     * Creates the source whose completion triggers filling the rows.
     */
    public abstract Observable<ContentData> createContentSource();

    /**
     * Creates data model to accumulate content for display.
     */
    public abstract AbstractContentList createDataModel();


    /**
     * Appends one row per item at the end of the adapter. An item equal to the first item gets a
     * ContentPresenterRow with the header, which has a description only when one is given. Every
     * other item gets a plain ContentRow. Because equals is used, a later duplicate of the first
     * item also gets a header. An empty list adds nothing.
     */
    public final void addRows(String first, String second, List<ContentData> content) {
        for (final ContentData item : content) {
            if (content.get(0).equals(item)) {
                final HeaderItem header = new HeaderItem(first);
                if (StringUtils.isNotEmpty(second)) {
                    header.setDescription(second);
                }

                adapter.add(adapter.size(), new ContentPresenterRow(item, header));

            } else {
                adapter.add(adapter.size(), new ContentRow(item));
            }
        }
    }
}
