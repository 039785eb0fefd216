/*
 * Builds the card tree in code under a context themed with styleResId. The root FrameLayout holds
 * a vertical cardLayout, and cardLayout's first child is a RelativeLayout container. Every overlay
 * in that container is pinned to the image through the image's generated id. updateLayout moves
 * the single info area between the container, where it sits over the image, and cardLayout, where
 * it sits below it. It has to run again after setCardType for a new type to take effect. The focus
 * methods switch the dim overlay and the info area, and the info area only shows when both
 * infoAreaVisible and showInfoBarView are true.
 */
package com.symerex.client.connect.tv.presenters;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;

import com.facebook.drawee.view.SimpleDraweeView;
import com.symerex.client.connect.core.presenters.BadgeView;

import app.browse.paging.KeyEventInterceptor;
import app.browse.paging.KeyInterceptorOwner;
import app.tv.cards.InfoLayoutMarker;

/**
 * TV content card: a Fresco image with a placeholder caption, badges, a playback progress bar and
 * an overlay that dims the card while it is not focused, plus an info area with title, content
 * and air-time lines. Card type 1 lays the info area over the bottom of the image, card type 2
 * below it.
 */
public class DraweeCardView extends FrameLayout implements KeyInterceptorOwner {

    /**
     * updateLayout tests only for this value; any other card type, including 2, puts the info area
     * below the image.
     */
    public static final int CARD_TYPE_INFO_OVER = 1;
    public static final int CARD_TYPE_INFO_UNDER = 2;

    private final LinearLayout cardLayout;
    private final RelativeLayout container;
    public final SimpleDraweeView contentImage;
    public final View unfocusedOverlay;
    private final FrameLayout videoViewContainer;
    private final TextView imagePlaceHolderInfo;
    private final BadgeView badgeView;
    private final ProgressBar playbackStatusProgressBar;

    public final ViewGroup infoArea;
    public final TextView titleTextView;
    public final TextView contentTextView;
    public final TextView airTimeTextView;

    /**
     * Read by hideInfoArea to choose between INVISIBLE and GONE.
     */
    public boolean compactStyle;
    /**
     * showInfoArea needs this flag and showInfoBarView both true; setHasInfoArea sets it.
     */
    public boolean infoAreaVisible = true;
    public boolean showInfoBarView = true;
    /**
     * The constructor lays the card out with this default, so a new card starts with its info area
     * below the image.
     */
    private int cardType = CARD_TYPE_INFO_UNDER;
    private InfoLayoutMarker rowItemEventListener;
    private KeyEventInterceptor keyEventInterceptor;

    public DraweeCardView(Context context, int styleResId) {
        this(context, styleResId, false);
    }

    /**
     * @param withVideoContainer whether the card gets a container over its image in which a
     *                           preview can play (the container stays hidden until shown).
     */
    public DraweeCardView(Context context, int styleResId, boolean withVideoContainer) {
        // The themed wrapper is passed to super, so getContext() returns it, and every child built
        // from it picks up the style's attributes.
        super(new ContextThemeWrapper(context, styleResId));
        Context themed = getContext();

        cardLayout = new LinearLayout(themed);
        cardLayout.setOrientation(LinearLayout.VERTICAL);
        addView(cardLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        container = new RelativeLayout(themed);
        cardLayout.addView(container, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        contentImage = new SimpleDraweeView(themed);
        // RelativeLayout rules point at siblings by id, so the image needs an id before any
        // overlay is given alignment rules.
        contentImage.setId(View.generateViewId());
        container.addView(contentImage, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

        imagePlaceHolderInfo = new TextView(themed);
        imagePlaceHolderInfo.setGravity(Gravity.CENTER);
        imagePlaceHolderInfo.setEllipsize(TextUtils.TruncateAt.END);
        // With MATCH_PARENT, overImage stretches the caption over the full bounds of the image.
        container.addView(imagePlaceHolderInfo, overImage(RelativeLayout.LayoutParams.MATCH_PARENT));

        // The video container is always created, so getVideoViewContainer never returns null.
        // Without withVideoContainer, though, it has no parent and is never on screen.
        videoViewContainer = new FrameLayout(themed);
        videoViewContainer.setVisibility(View.GONE);
        if (withVideoContainer) {
            container.addView(videoViewContainer, overImage(RelativeLayout.LayoutParams.MATCH_PARENT));
        }

        // Added after the video container, so it draws over a playing preview as well as the
        // image.
        unfocusedOverlay = new View(themed);
        // ARGB colour: black at alpha 0x66, about 40 percent. The overlay starts visible, so a new
        // card looks unfocused until showFocusedState runs.
        unfocusedOverlay.setBackgroundColor(0x66000000);
        container.addView(unfocusedOverlay, overImage(RelativeLayout.LayoutParams.MATCH_PARENT));

        badgeView = new BadgeView(themed);
        RelativeLayout.LayoutParams badgeParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Pins the badges to the image's top-left corner at their own size.
        badgeParams.addRule(RelativeLayout.ALIGN_TOP, contentImage.getId());
        badgeParams.addRule(RelativeLayout.ALIGN_LEFT, contentImage.getId());
        container.addView(badgeView, badgeParams);

        playbackStatusProgressBar = new ProgressBar(themed, null, android.R.attr.progressBarStyleHorizontal);
        // The bar stays hidden until a caller makes it visible through
        // getPlaybackStatusProgressBar.
        playbackStatusProgressBar.setVisibility(View.GONE);
        // overImage(WRAP_CONTENT) keeps ALIGN_TOP and drops ALIGN_BOTTOM. These two lines swap
        // that, so the bar sits against the image's bottom edge at its own height.
        RelativeLayout.LayoutParams progressParams = overImage(RelativeLayout.LayoutParams.WRAP_CONTENT);
        progressParams.addRule(RelativeLayout.ALIGN_BOTTOM, contentImage.getId());
        progressParams.removeRule(RelativeLayout.ALIGN_TOP);
        container.addView(playbackStatusProgressBar, progressParams);

        LinearLayout info = new LinearLayout(themed);
        info.setOrientation(LinearLayout.VERTICAL);
        // The call order sets the line order: title, content, air time.
        titleTextView = infoLine(themed, info);
        contentTextView = infoLine(themed, info);
        airTimeTextView = infoLine(themed, info);
        // Not attached yet; updateLayout, called next, gives the info area its parent.
        infoArea = info;
        // Must run last, because updateLayout needs contentImage's id and both containers to
        // exist.
        updateLayout();
    }

    /**
     * Aligns all four edges to the image, so MATCH_PARENT only fills the image and not the whole
     * container. For a WRAP_CONTENT height, ALIGN_BOTTOM is removed so the view keeps its own
     * height at the image's top.
     */
    private RelativeLayout.LayoutParams overImage(int height) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, height);
        params.addRule(RelativeLayout.ALIGN_TOP, contentImage.getId());
        params.addRule(RelativeLayout.ALIGN_BOTTOM, contentImage.getId());
        params.addRule(RelativeLayout.ALIGN_LEFT, contentImage.getId());
        params.addRule(RelativeLayout.ALIGN_RIGHT, contentImage.getId());
        if (height == RelativeLayout.LayoutParams.WRAP_CONTENT) {
            params.removeRule(RelativeLayout.ALIGN_BOTTOM);
        }
        return params;
    }

    /**
     * Creates one single-line, end-ellipsized text line, appends it to parent at full width and
     * returns it.
     */
    private static TextView infoLine(Context context, LinearLayout parent) {
        TextView line = new TextView(context);
        line.setSingleLine(true);
        line.setEllipsize(TextUtils.TruncateAt.END);
        parent.addView(line, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return line;
    }

    public int getCardType() {
        return cardType;
    }

    /**
     * Only stores the value; call updateLayout afterwards to move the info area.
     */
    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    /**
     * Puts the info area over the bottom of the image (card type 1) or below the image (other
     * types).
     */
    public void updateLayout() {
        // The height is carried across the move, falling back to WRAP_CONTENT on the first call
        // when there are no params yet. The width is not carried: it resets to MATCH_PARENT, so
        // setCardDimensions has to run after any updateLayout.
        ViewGroup.LayoutParams current = infoArea.getLayoutParams();
        ViewGroup parent = (ViewGroup) infoArea.getParent();
        int height = current != null ? current.height : ViewGroup.LayoutParams.WRAP_CONTENT;
        // A view can have only one parent; adding it again without removing it first throws
        // IllegalStateException.
        if (parent != null) {
            parent.removeView(infoArea);
        }
        if (cardType == CARD_TYPE_INFO_OVER) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, height);
            params.addRule(RelativeLayout.ALIGN_BOTTOM, contentImage.getId());
            params.addRule(RelativeLayout.ALIGN_LEFT, contentImage.getId());
            params.addRule(RelativeLayout.ALIGN_RIGHT, contentImage.getId());
            // ARGB black at alpha 0x99, about 60 percent, darkens the image behind the lines when
            // they lie over it.
            infoArea.setBackgroundColor(0x99000000);
            container.addView(infoArea, params);
        } else {
            infoArea.setBackgroundColor(Color.TRANSPARENT);
            // Appended after the container, so in the vertical cardLayout the lines come below the
            // image.
            cardLayout.addView(infoArea, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, height));
        }
    }

    public void setHasInfoArea(boolean hasInfoArea) {
        infoAreaVisible = hasInfoArea;
        // Passing true does not show the area; it only lets the next showInfoArea call show it.
        if (!hasInfoArea) {
            hideInfoArea();
        }
    }

    public void showInfoArea() {
        if (infoAreaVisible && showInfoBarView) {
            infoArea.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A compact card keeps the room of its info area, so the row does not change height.
     */
    public void hideInfoArea() {
        // INVISIBLE keeps the area's space in the layout, while GONE collapses it.
        infoArea.setVisibility(compactStyle ? View.INVISIBLE : View.GONE);
    }

    public void showFocusedState() {
        // INVISIBLE removes the dimming, and showInfoArea then shows the lines only if both flags
        // allow it.
        unfocusedOverlay.setVisibility(View.INVISIBLE);
        showInfoArea();
    }

    public void showUnfocusedState() {
        // Dims the card again and hides the info area through hideInfoArea, so compactStyle
        // decides whether its space stays.
        unfocusedOverlay.setVisibility(View.VISIBLE);
        hideInfoArea();
    }

    public void setRowItemEventListener(InfoLayoutMarker rowItemEventListener) {
        this.rowItemEventListener = rowItemEventListener;
    }

    public InfoLayoutMarker getRowItemEventListener() {
        return rowItemEventListener;
    }

    public RelativeLayout getContainer() {
        return container;
    }

    public SimpleDraweeView getMainImageView() {
        return contentImage;
    }

    public FrameLayout getVideoViewContainer() {
        return videoViewContainer;
    }

    public BadgeView getBadgeView() {
        return badgeView;
    }

    public ProgressBar getPlaybackStatusProgressBar() {
        return playbackStatusProgressBar;
    }

    public void setMainImageDimensions(int width, int height) {
        // The image was added with params in the constructor, so these are never null.
        // setLayoutParams asks for a new layout.
        ViewGroup.LayoutParams params = contentImage.getLayoutParams();
        params.width = width;
        params.height = height;
        contentImage.setLayoutParams(params);
    }

    public void setImageSize(int width, int height) {
        setMainImageDimensions(width, height);
    }

    /**
     * Sizes the whole card: the image takes the given size and the info area its width.
     */
    public void setCardDimensions(int width, int height) {
        setMainImageDimensions(width, height);
        // updateLayout in the constructor always gives the info area params before this runs. Only
        // the width changes; the height that updateLayout carries stays as it was.
        ViewGroup.LayoutParams params = infoArea.getLayoutParams();
        params.width = width;
        infoArea.setLayoutParams(params);
    }

    public void setTitleText(CharSequence text) {
        titleTextView.setText(text);
    }

    public CharSequence getTitleText() {
        return titleTextView.getText();
    }

    public void setContentText(CharSequence text) {
        contentTextView.setText(text);
    }

    public CharSequence getContentText() {
        return contentTextView.getText();
    }

    public void setContentAirTimeText(CharSequence text) {
        airTimeTextView.setText(text);
    }

    public CharSequence getContentAirTimeText() {
        return airTimeTextView.getText();
    }

    public void setImagePlaceHolderInfo(CharSequence text) {
        imagePlaceHolderInfo.setText(text);
    }

    public TextView getImagePlaceHolderInfo() {
        return imagePlaceHolderInfo;
    }

    /**
     * The interceptor sees each key event first; when it returns true the normal dispatch is
     * skipped.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return (keyEventInterceptor != null && keyEventInterceptor.dispatchKeyEvent(event)) || super.dispatchKeyEvent(event);
    }

    /**
     * Passing null removes the interceptor.
     */
    @Override
    public void setKeyEventInterceptor(KeyEventInterceptor interceptor) {
        keyEventInterceptor = interceptor;
    }
}
