/*
 * Accessors for the nine views of a content-info panel, which ContentInfoBinder reads and fills in
 * a single bind call.
 */
package app.content.overlay;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public interface ContentInfoViews {
    TextView getMetadataView();
    LinearLayout getCastLayout();
    TextView getSubtitleView();
    TextView getTitleView();
    TextView getDescriptionView();
    ImageView getLogoView();
    TextView getCastView();
    TextView getCreditsLabelView();
    TextView getCreditsView();
}
