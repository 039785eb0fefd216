/*
 * Hosts a Leanback details screen whose title bar and rows grid react to focus: focus on the
 * fragment root slides the grid in, focus on the video surface slides it out and hides the title,
 * and focus on any other child shows the title. In onStart it sets the rows offset and spacing and
 * adds a scroll listener that pauses or resumes Fresco image loading; onStop resumes loading
 * again. A private bundle saved in onDestroyView stands in for the system bundle when the view is
 * rebuilt, so the title's hidden state can be restored.
 */
package app.browse.all;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.BrowseFrameLayout;
import androidx.leanback.widget.VerticalGridView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.symerex.client.connect.tv.modules.FullViewTitleView;

import app.animation.DimenIds;
import app.browse.paging.BrowseHelper;
import app.browse.paging.DebouncedScrollListener;

import androidx.leanback.app.DetailsSupportFragment;
import androidx.leanback.widget.Presenter;

/**
 * Leanback browse fragment with a full-view title and custom grid spacing.
 */
public class DetailsFragment extends DetailsSupportFragment {

    /**
     * Written in onDestroyView and read in onViewCreated only when the system passes no bundle, so
     * a view rebuilt on the same fragment instance still sees its last saved state.
     */
    public Bundle savedState;

    /**
     * Returns null while the rows fragment is unset, so every caller checks before using the grid.
     */
    private VerticalGridView getGridView() {
        if (getRowsSupportFragment() == null) {
            return null;
        }
        return getRowsSupportFragment().getVerticalGridView();
    }

    public void slideInGridView() {
        if (getGridView() != null) {
            getGridView().animateIn();
        }
    }

    public void slideOutGridView() {
        if (getGridView() != null) {
            getGridView().animateOut();
        }
    }

    /**
     * Gives -1 when the rows fragment is unset, so callers get a value outside the valid positions instead of a
     * crash.
     */
    public int getSelectedPosition() {
        if (getRowsSupportFragment() != null) {
            return getRowsSupportFragment().getSelectedPosition();
        }
        return -1;
    }

    @Override
    public void setupPresenter(Presenter viewHolder) {
        // Item animation is turned off before the superclass configures the presenter.
        BrowseHelper.disableItemAnimation(viewHolder);
        super.setupPresenter(viewHolder);
    }

    @Override
    public View onInflateTitleView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FullViewTitleView fullView = new FullViewTitleView(getContext(), false);
        // The top, right and bottom padding all use the grid's left/right dimension; only the left
        // side uses title_padding_left.
        int horizontalPadding = getResources().getDimensionPixelSize(DimenIds.browse_grid_padding_left_right);
        int leftPadding = getResources().getDimensionPixelSize(DimenIds.title_padding_left);
        fullView.setPadding(leftPadding, horizontalPadding, horizontalPadding, horizontalPadding);
        return fullView;
    }

    public void setTitleVisible(boolean visible) {
        if (getTitleView() != null) {
            getTitleView().setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /** {@inheritDoc} */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The cast assumes the superclass root is a BrowseFrameLayout; the null check covers a
        // superclass that returns no view.
        BrowseFrameLayout frameLayout = (BrowseFrameLayout) super.onCreateView(inflater, container, savedInstanceState);
        if (frameLayout != null) {
            frameLayout.setOnChildFocusListener(new BrowseFrameLayout.OnChildFocusListener() {
                @Override
                public boolean onRequestFocusInDescendants(int direction, Rect rect) {
                    // use default behavior
                    return false;
                }

                @Override
                public void onRequestChildFocus(View view, View child) {
                    // Acts only when focus enters a different direct child, so moving focus inside
                    // the child that already holds it leaves the grid and title as they are.
                    if (view != frameLayout.getFocusedChild()) {
                        // Root focus slides the grid in, the video surface slides it out then hides
                        // the title, and any other child shows the title.
                        if (view.getId() == androidx.leanback.R.id.details_fragment_root) {
                            DetailsFragment.this.slideInGridView();
                        } else if (view.getId() == androidx.leanback.R.id.video_surface_container) {
                            DetailsFragment.this.slideOutGridView();
                            DetailsFragment.this.showTitle(false);
                        } else {
                            DetailsFragment.this.showTitle(true);
                        }
                    }
                }
            });
        }
        return frameLayout;
    }

    /** {@inheritDoc} */
    @Override
    public void onDestroyView() {
        // Saved into a fresh bundle before super tears the view down, so onViewCreated can read it
        // if the view is created again.
        savedState = new Bundle();
        onSaveInstanceState(savedState);
        super.onDestroyView();
    }

    /** {@inheritDoc} */
    @Override
    @SuppressLint("RestrictedApi")
    public void onStart() {
        super.onStart();

        // With the rows fragment unset, the offset, spacing and scroll listener are all skipped.
        if (getRowsSupportFragment() != null) {

            Resources resources = getContext().getResources();
            // The content offset becomes the rows fragment's alignment, which sets where the
            // selected row settles on screen.
            getRowsSupportFragment().setAlignment(resources.getDimensionPixelSize(DimenIds.browse_all_content_offset));

            // Set rows spacing
            VerticalGridView gridView = getRowsSupportFragment().getVerticalGridView();
            // Horizontal spacing is zeroed; only vertical spacing between rows comes from a
            // dimension.
            gridView.setHorizontalSpacing(0);
            gridView.setVerticalSpacing(resources.getDimensionPixelSize(DimenIds.browse_all_content_vertical_spacing));

            // Hold back image requests while the grid is scrolling
            gridView.addOnScrollListener(new DebouncedScrollListener() {
                @Override
                public void onPageSettled(int position) {
                    // Position 0 resumes the image pipeline and any other settled position pauses
                    // it.
                    if (position != 0) {
                        Fresco.getImagePipeline().pause();
                    } else {
                        Fresco.getImagePipeline().resume();
                    }
                }
            });
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onStop() {
        super.onStop();
        // Resumes Fresco so a pause left by the scroll listener does not carry past this
        // fragment's stop.
        Fresco.getImagePipeline().resume();
    }

    /** {@inheritDoc} */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With no system bundle, the bundle saved in onDestroyView is used instead; both may be
        // null on first creation.
        if (savedInstanceState == null) {
            savedInstanceState = savedState;
        }
        if (savedInstanceState != null) {
            // Bundle.getBoolean returns false for a missing key, so any bundle without "titleShow"
            // also hides the title.
            boolean titleVisible = savedInstanceState.getBoolean("titleShow");
            if (!titleVisible) {
                setTitleVisible(false);
            }
        }
    }
}
