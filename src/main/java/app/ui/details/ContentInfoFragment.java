/*
 * Shows an info overlay for the content field. The caller sets it before the view is created.
 * onCreateView binds it into the detail views and records a content-tile analytics event.
 */
package app.ui.details;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.symerex.client.connect.core.datasources.ContentData;

import d.a.a.a.b.analytics.Analytics;
import app.analytics.RemoteLogHub;
import app.content.overlay.ContentInfoBinder;
import app.animation.LayoutIds;
import app.tv.mainmenu.BaseFragment;
import app.tv.presenters.ContentDetailViews;

/**
 * Fragment for displaying overlay with detailed
 * movie or series information.
 *
 */
public class ContentInfoFragment extends BaseFragment {

    public ContentData content;

    @Override
    public String getScreenName() {
        // Any content type other than MOVIE is reported as the series overlay. With no content the
        // screen name is empty.
        if (content != null) {
            if (content.contentType == ContentData.ContentType.MOVIE) {
                return "Movie Info Overlay";
            } else {
                return "Series Info Overlay";
            }
        }

        return "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = LayoutInflater.from(getContext()).inflate(LayoutIds.tv_content_info_fragment, container, false);
        final ContentDetailViews views = new ContentDetailViews(rootView);

        final View view = views.itemView;

        // With null content, the inflated view is still returned, just unbound.
        if ((content != null && view != null)) {

            final ContentInfoBinder binder = new ContentInfoBinder();
            binder.bind(views, content);
            // Tracking and the remote content-info update run only when uiFragmentInterface is
            // set; the binding above happens either way.
            if (uiFragmentInterface != null) {
                Analytics.trackContentTile(content);
                RemoteLogHub.getInstance().contentInfo.update(content, "");
            }
        }

        return views.itemView;
    }


}
