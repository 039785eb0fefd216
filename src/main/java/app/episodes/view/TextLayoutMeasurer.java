/*
 * Fits a card's cast and description texts into its height. measureAndLayout registers a one-shot
 * pre-draw listener. When the listener fires, it measures each text at full length against the
 * card's inner width and stores the heights and line counts in the fields. setCastText and then
 * setDescriptionText turn those values into max-line limits. setCastText must run first because it
 * sets descriptionHeight, the height the cast takes, which setDescriptionText subtracts from the
 * card height. The divider shows only when a text ends up ellipsized.
 */
package app.episodes.view;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.recording.RecordingUtils;
import com.symerex.client.connect.core.util.metadata.TokenTranslationMaps;

import app.content.AppUtils;
import app.content.util.ContentUtils;
import app.data.tokens.TemplateRenderer;
import app.track.model.StringUtils;

public class TextLayoutMeasurer {
    /**
     * Caps the description lines: 3 on mobile, 6 elsewhere. It is fixed once when the class loads.
     */
    public static final int maxLines = AppManager.isMobile() ? 3 : 6;

    /**
     * True when the full cast, the full description and both sets of margins fit in the card's
     * inner height.
     */
    public boolean fitsOnCard;
    /**
     * Holds the full measured height of the cast text, and titleLineCount holds its line count.
     * Both stay 0 when the cast is empty or hidden.
     */
    public int titleHeight;
    /**
     * Holds the full measured height of the description, with subtitleLineCount as its line count.
     */
    public int subtitleHeight;
    /**
     * Set by setCastText to the height reserved for the cast: its margins plus the lines it shows.
     */
    public int descriptionHeight;
    public int titleLineCount;
    public int subtitleLineCount;

    /**
     * False when the card has no cast view or the content is a shared_ref episode. The cast is
     * then hidden and its margins are not counted.
     */
    public boolean showDescription;

    /**
     * Measures the cast and description texts at full length before the next
     * draw, then limits their lines so that they fit on the card.
     */
    public void measureAndLayout(final CardView card, final ContentData content) {
        final ViewGroup root = (ViewGroup) card.getCardRoot();
        final TextView descriptionView = card.getDescriptionView();
        final TextView castView = card.getCastView();
        final TextView dividerView = card.getDividerView();

        ViewTreeObserver.OnPreDrawListener listener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed first so the listener runs once, since changing texts and line limits
                // would trigger it again.
                root.getViewTreeObserver().removeOnPreDrawListener(this);

                int h1 = root.getHeight();
                int h2 = root.getPaddingTop();
                // Inner card height. For example, 400 px with 16 top and 24 bottom padding gives
                // 360.
                final int cardHeight = h1 - (h2 + root.getPaddingBottom());

                String cast = TokenTranslationMaps.translate("cast_crew", content);

                String desc = "";

                // An episode gets its air date prefixed only when originalAirDateOf is not
                // Long.MIN_VALUE, the next scheduled start time is negative, and the content is
                // not recorded.
                if (content.contentType == ContentData.ContentType.EPISODE) {
                    if (ContentUtils.originalAirDateOf(content) != Long.MIN_VALUE) {
                        if (RecordingUtils.instance.getNextScheduledRecordingStartTime(content) < 0 &&
                                !RecordingUtils.instance.isContentRecorded(content)) {
                            desc = TemplateRenderer.render(content, "{original_air_date_mmdd}") + " ";
                        }
                    }
                }

                String pgDesc = TokenTranslationMaps.translate("description", content);
                desc += pgDesc;
                // content.refType must be non-null here.
                showDescription = castView != null && !(content.refType.equals("shared_ref") && content.contentType == ContentData.ContentType.EPISODE);

                int padding;

                if (showDescription) {
                    if (castView != null && StringUtils.isNotEmpty(cast)) {
                        castView.setVisibility(View.VISIBLE);
                        castView.setMaxLines(Integer.MAX_VALUE);
                        castView.setText(cast);
                        // Measured at exact inner width with unbounded height, so the full line
                        // count is known. The view is then hidden until setCastText decides.
                        castView.measure(makeWidthSpec(root, castView),
                                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                        titleHeight = castView.getMeasuredHeight();
                        titleLineCount = castView.getLineCount();
                        castView.setVisibility(View.GONE);
                    }
                    // Runs only when showDescription is true, which guarantees castView is
                    // non-null. The cast margins count even when the cast text is empty.
                    ViewGroup.MarginLayoutParams castLp = (ViewGroup.MarginLayoutParams) castView.getLayoutParams();
                    padding = castLp.topMargin + castLp.bottomMargin;
                } else {
                    padding = 0;
                }

                // An empty description leaves the previous subtitle values, 0 on a fresh measurer.
                if (StringUtils.isNotEmpty(desc)) {
                    descriptionView.setVisibility(View.VISIBLE);
                    descriptionView.setMaxLines(Integer.MAX_VALUE);
                    descriptionView.setText(desc);
                    descriptionView.measure(makeWidthSpec(root, descriptionView),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    subtitleHeight = descriptionView.getMeasuredHeight();
                    subtitleLineCount = descriptionView.getLineCount();
                    descriptionView.setVisibility(View.GONE);
                }
                final ViewGroup.MarginLayoutParams descLp = (ViewGroup.MarginLayoutParams) descriptionView.getLayoutParams();
                int i = descLp.topMargin + descLp.bottomMargin;
                // For example, cast 80, description 200, cast margins 16 and description margins
                // 16 give 312, which fits in 360.
                fitsOnCard = (subtitleHeight + titleHeight + padding) + i <= cardHeight;

                setCastText(castView, cast, padding);
                setDescriptionText(descriptionView, desc, i, cardHeight);

                int i1 = View.VISIBLE;

                // The divider is hidden only when AppUtils reports neither text as ellipsized.
                if (!AppUtils.isTextEllipsized(descriptionView) && !AppUtils.isTextEllipsized(castView)) {
                    i1 = View.GONE;
                }

                if (dividerView != null) {
                    dividerView.setVisibility(i1);
                }

                // Returning false cancels this draw pass, so the card redraws with the new limits.
                return false;
            }
        };

        root.getViewTreeObserver().addOnPreDrawListener(listener);
    }

    public final int makeWidthSpec(ViewGroup root, View view) {
        // Passed as the mode of the returned measure spec.
        int offset = 1073741824;

        int width = view.getWidth();

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        int cardWidth = root.getWidth();
        int padding = root.getPaddingLeft();
        int padding1 = root.getPaddingRight();
        int margin = params.rightMargin;
        int margin1 = params.leftMargin;
        int limit = cardWidth - (padding + padding1 + margin + margin1);

        // Keeps the view's own width unless it is not laid out yet or exceeds the inner width. For
        // example, a card of 500 with paddings 20+20 and margins 10+10 gives a limit of 440.
        if (width <= 0 || width > limit) {
            width = limit;
        }

        return View.MeasureSpec.makeMeasureSpec(width, offset);
    }

    private void setDescriptionText(TextView view, String str, int padding, int cardHeight) {
        if (!StringUtils.isNotEmpty(str)) {
            view.setVisibility(View.GONE);
        } else {
            if (!AppManager.isMobile()) {
                int lines;
                // When everything fits, every measured description line is shown.
                if (fitsOnCard) {
                    lines = subtitleLineCount;
                } else {
                    // On tablets one line is dropped from the count, which raises the per-line
                    // height computed below.
                    if (AppManager.isTablet() && subtitleLineCount > 1) {
                        subtitleLineCount -= 1;
                    }

                    // Per-line height, rounded up. For example, 200 px over 6 lines gives 34, and
                    // on a tablet 200 over 5 gives 40.
                    int subtitleHeight = (this.subtitleHeight + subtitleLineCount - 1) / subtitleLineCount;
                    int i1 = cardHeight - descriptionHeight - padding;

                    // Whole lines that fit in the space left after the cast and the description
                    // margins, capped at maxLines. For example, (360 - 56 - 16) / 34 = 8 lines,
                    // capped to 6.
                    lines = Math.min(i1 / subtitleHeight, maxLines);
                }

                view.setMaxLines(lines);
            } else {
                int subtitleLineCount = this.subtitleLineCount;

                // Mobile allows one line more than measured, capped at 3. For example, 1 measured
                // line gives 2.
                view.setMaxLines(Math.min(subtitleLineCount + 1, maxLines));
            }

            view.setText(str);
            view.setVisibility(View.VISIBLE);
        }
    }

    private boolean setCastText(TextView view, String str, int padding) {
        boolean visible = false;

        if (view != null) {
            if (showDescription && StringUtils.isNotEmpty(str)) {
                // Per-line cast height by integer division. For example, 80 / 2 = 40.
                int titleHeight = this.titleHeight / titleLineCount;

                int linesToShow = 1;

                if (AppManager.isMobile()) {
                    // Mobile shows the measured count plus one, at most 2. Other devices show 2
                    // lines when everything fits and 1 otherwise.
                    linesToShow = Math.min(titleLineCount + 1, 2);
                } else {
                    if (fitsOnCard) {
                        linesToShow = 2;
                    }
                }

                // For example, margins 16 plus 40 × 2 reserves 96 px for the cast.
                descriptionHeight = padding + titleHeight * linesToShow;

                view.setMaxLines(linesToShow);
                view.setText(str);

                visible = true;
            }

            if (!visible) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
            }
        }
        return visible;
    }

}
