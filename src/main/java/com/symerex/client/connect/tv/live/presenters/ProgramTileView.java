/*
 * Builds the program tile entirely in code, with no layout inflation. A vertical stack holds an
 * image area and a metadata column, and both take their width from the tv_catchup_tile_width
 * dimension. The image area is a FrameLayout, so its children are drawn in the order they are
 * added: thumbnail first, then caption, then badges, then the progress bar. Every child except the
 * badge view gets a ViewIds id, and the badge view is handed out through its getter instead. Key
 * events pass through an optional interceptor before the normal dispatch.
 */
package com.symerex.client.connect.tv.live.presenters;

import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.symerex.client.connect.core.presenters.BadgeView;

import app.animation.DimenIds;
import app.animation.ViewIds;
import app.browse.paging.KeyEventInterceptor;
import app.browse.paging.KeyInterceptorOwner;

/**
 * TV guide program tile: a thumbnail with a caption over it, badges and a playback progress bar,
 * and below it a metadata area with series title, program title and air time. The presenter looks
 * the child views up by id.
 */
public class ProgramTileView extends LinearLayout implements KeyInterceptorOwner {

    private final BadgeView badgeView;
    private KeyEventInterceptor keyEventInterceptor;

    public ProgramTileView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // Both flags are set so D-pad focus and touch-mode focus land on the tile itself, not on
        // one of its children.
        setFocusable(true);
        setFocusableInTouchMode(true);

        // The image area and the metadata column both use this width, so the text lines are cut at
        // the edge of the image.
        int width = getResources().getDimensionPixelSize(DimenIds.tv_catchup_tile_width);
        int height = getResources().getDimensionPixelSize(DimenIds.tv_catchup_tile_height);

        // Only the image area has a fixed height; the metadata column below it wraps its three
        // lines.
        FrameLayout imageArea = new FrameLayout(context);
        addView(imageArea, new LayoutParams(width, height));

        SimpleDraweeView thumbnail = new SimpleDraweeView(context);
        thumbnail.setId(ViewIds.content_thumbnail);
        imageArea.addView(thumbnail, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The caption fills the whole image area and is centred, so it sits over the middle of the
        // thumbnail.
        TextView infoText = new TextView(context);
        infoText.setId(ViewIds.image_placeholder_info);
        infoText.setGravity(Gravity.CENTER);
        imageArea.addView(infoText, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The badge view is the only child with no id; callers reach it through getBadgeView.
        badgeView = new BadgeView(context);
        imageArea.addView(badgeView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.START));

        // The third argument picks the horizontal bar style; without it the ProgressBar would draw
        // as a spinner.
        ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setId(ViewIds.playback_status_progressbar);
        imageArea.addView(progressBar, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM));

        LinearLayout metadataContainer = new LinearLayout(context);
        metadataContainer.setId(ViewIds.catchupMetadataContainer);
        metadataContainer.setOrientation(VERTICAL);
        addView(metadataContainer, new LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The order of this array is the top-to-bottom order of the lines.
        int[] lineIds = {ViewIds.seriesTitleText, ViewIds.programTitleText, ViewIds.airTimeText};
        for (int id : lineIds) {
            TextView line = new TextView(context);
            line.setId(id);
            line.setSingleLine(true);
            metadataContainer.addView(line, new LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public BadgeView getBadgeView() {
        return badgeView;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The || short-circuits. If an interceptor is set and returns true, super.dispatchKeyEvent
        // is never called. A null interceptor or a false result falls through to the normal
        // dispatch.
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
