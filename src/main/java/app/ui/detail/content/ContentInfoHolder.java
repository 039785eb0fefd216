/*
 * Finds each view of the content info layout once by resource id and hands them out through the
 * overlay ContentInfoViews accessors. Code that holds only that interface can then fill in the
 * title, category metadata, description, director credits, cast, episode subtitle and network
 * logo. The outer class holds no views itself; it only keeps a ContentInfoBinder of its own next
 * to the nested view set.
 */
package app.ui.detail.content;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadro.tv.platform.R;

import app.content.overlay.ContentInfoBinder;

/**
 * Class to bind the elements from the content info layout.
 *
 */
public class ContentInfoHolder {

    /**
     * Simple holder class used for binding the various elements.
     */
    public static class ContentInfoViews implements app.content.overlay.ContentInfoViews {
        public View root;
        public LinearLayout infoLayout;
        public TextView title;
        public TextView categoryInfo;
        public TextView description;
        public TextView directorHeader;
        public TextView director;
        public LinearLayout castLayout;
        public TextView castText;
        public TextView episodeTitle;
        public ImageView networkLogo;

        /**
         * Every lookup runs once against the given root. An id missing from the layout leaves its
         * field null, and a view of a class other than the cast throws ClassCastException here
         * rather than at bind time.
         */
        public ContentInfoViews(View view) {
            root = view;
            infoLayout = (LinearLayout)view.findViewById(R.id.content_info_layout);
            title = (TextView)view.findViewById(R.id.content_title_text);
            categoryInfo = (TextView)view.findViewById(R.id.content_category_info_text);
            description = (TextView)view.findViewById(R.id.content_description_text);
            directorHeader = (TextView)view.findViewById(R.id.content_director_header);
            director = (TextView)view.findViewById(R.id.content_director_text);
            castLayout = (LinearLayout)view.findViewById(R.id.content_cast);
            castText = (TextView)view.findViewById(R.id.content_cast_text);
            episodeTitle = (TextView)view.findViewById(R.id.content_episode_title_text);
            networkLogo = (ImageView)view.findViewById(R.id.img_network_logo);
        }

        @Override
        public TextView getMetadataView() {
            // The generic metadata slot is filled by the category info text, not by a separate
            // metadata view.
            return categoryInfo;
        }

        @Override
        public LinearLayout getCastLayout() {
            return castLayout;
        }

        @Override
        public TextView getSubtitleView() {
            // The subtitle slot maps to the episode title, so a binder that writes a subtitle
            // changes that text.
            return episodeTitle;
        }

        @Override
        public TextView getCastView() {
            return castText;
        }

        @Override
        public ImageView getLogoView() {
            // The logo slot is backed by the network logo image.
            return networkLogo;
        }

        @Override
        public TextView getDescriptionView() {
            return description;
        }

        @Override
        public TextView getTitleView() {
            return title;
        }

        /**
         * This returns the director header label; the director name itself is served by
         * getCreditsView.
         */
        @Override
        public TextView getCreditsLabelView() {
            return directorHeader;
        }

        @Override
        public TextView getCreditsView() {
            return director;
        }
    }

    /**
     * The binder for the content info views.
     */
    public ContentInfoBinder adapter = new ContentInfoBinder();
}
