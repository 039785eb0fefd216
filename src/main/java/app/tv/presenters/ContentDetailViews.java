/*
 * Looks up the views of a content detail layout once and hands them out through the
 * ContentInfoViews getters. Each getter returns the view found at construction. If an id is
 * missing from the layout, the field stays null.
 */
package app.tv.presenters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.animation.ViewIds;
import app.content.overlay.ContentInfoViews;

public class ContentDetailViews implements ContentInfoViews {
    public View itemView;
    public TextView titleText;
    public TextView categoryText;
    public TextView descriptionText;
    public TextView directorHeaderText;
    public TextView directorText;
    public TextView castText;
    public LinearLayout castLayout;
    public ImageView networkLogo;
    public TextView episodeTitleText;

    /**
     * Every lookup searches under itemView. The casts assume each id belongs to a view of the cast
     * type.
     */
    public ContentDetailViews(View itemView) {
        this.itemView = itemView;
        titleText = (TextView) itemView.findViewById(ViewIds.tv_content_title_text);
        categoryText = (TextView) itemView.findViewById(ViewIds.tv_content_category_info_text);
        descriptionText = (TextView) itemView.findViewById(ViewIds.tv_content_description_text);
        directorHeaderText = (TextView) itemView.findViewById(ViewIds.tv_content_director_header);
        directorText = (TextView) itemView.findViewById(ViewIds.tv_content_director_text);
        castLayout = (LinearLayout) itemView.findViewById(ViewIds.tv_content_cast);
        castText = (TextView) itemView.findViewById(ViewIds.tv_content_cast_text);
        episodeTitleText = (TextView) itemView.findViewById(ViewIds.tv_content_episode_title_text);
        networkLogo = (ImageView) itemView.findViewById(ViewIds.img_network_logo);
    }

    /**
     * The category info text serves as the metadata view.
     */
    @Override
    public TextView getMetadataView() {
        return this.categoryText;
    }

    @Override
    public LinearLayout getCastLayout() {
        return this.castLayout;
    }

    /**
     * The episode title text serves as the subtitle view.
     */
    @Override
    public TextView getSubtitleView() {
        return this.episodeTitleText;
    }

    @Override
    public TextView getTitleView() {
        return this.titleText;
    }

    @Override
    public TextView getDescriptionView() {
        return this.descriptionText;
    }

    @Override
    public ImageView getLogoView() {
        return this.networkLogo;
    }

    @Override
    public TextView getCastView() {
        return this.castText;
    }

    /**
     * The director header and director text serve as the credits label and the credits view.
     */
    @Override
    public TextView getCreditsLabelView() {
        return this.directorHeaderText;
    }

    @Override
    public TextView getCreditsView() {
        return this.directorText;
    }
}
