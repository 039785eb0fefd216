package app.episodes.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of a detail card. The root must be a ViewGroup, and the description and cast views need
 * MarginLayoutParams. getCastView may return null, which hides the cast.
 */
public interface CardView {
    /**
     * Returns the {@link ImageView} that shows the channel logo.
     *
     * @return imageview
     */
    ImageView getLandscapeImageView();

    /**
     * Returns content card wrapper. This will work like card container view.
     *
     * @return container
     */
    View getCardRoot();

    /**
     * Returns the name {@link TextView}.
     *
     * @return {@link TextView}
     */
    TextView getNameView();

    /**
     * Returns the description {@link TextView}.
     *
     * @return {@link TextView}
     */
    TextView getDescriptionView();

    /**
     * Returns the "see more" {@link TextView} that opens the full description; cards without one
     * return null.
     *
     * @return {@link TextView}
     */
    default TextView getSeeMoreView() {
        return null;
    }

    /**
     * Returns the cast and crew {@link TextView}.
     *
     * @return {@link TextView}
     */
    TextView getCastView();

    /**
     * Returns the divider view below the texts, may be null.
     *
     * @return {@link TextView}
     */
    TextView getDividerView();

    /**
     * Returns the poster {@link ImageView}.
     *
     * @return {@link ImageView}
     */
    ImageView getPosterView();

    /**
     * Returns {@link ImageView} to placed background images.
     *
     * @return {@link ImageView}
     */
    ImageView getBackdropView();
}
