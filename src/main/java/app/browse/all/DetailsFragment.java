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

import r.m.n.f;
import r.m.s.o0;

/**
 * Leanback browse fragment with a full-view title and custom grid spacing.
 */
public class DetailsFragment extends f {

    public Bundle savedState;

    /**
     * Returns null while T is unset, so every caller checks before using the grid.
     */
    private VerticalGridView getGridView() {
        if (T == null) {
            return null;
        }
        return T.g_3;
    }

    @Override
    public void P() {
        if (getGridView() != null) {
            getGridView().o();
        }
    }

    @Override
    public void Q() {
        if (getGridView() != null) {
            getGridView().p();
        }
    }

    /**
     * Gives -1 when T is unset, so callers get a value outside the valid positions instead of a
     * crash.
     */
    public int getSelectedPosition() {
        if (T != null) {
            return T.i;
        }
        return -1;
    }

    @Override
    public void a(o0 viewHolder) {
        // Item animations are turned off on each holder before the superclass handles it.
        BrowseHelper.disableItemAnimation(viewHolder);
        super.a(viewHolder);
    }

    @Override
    public View b(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FullViewTitleView fullView = new FullViewTitleView(getContext(), false);
        int horizontalPadding = getResources().getDimensionPixelSize(DimenIds.browse_grid_padding_left_right);
        int leftPadding = getResources().getDimensionPixelSize(DimenIds.title_padding_left);
        // Only the left edge uses the title padding; top, right and bottom all use the grid
        // padding.
        fullView.setPadding(leftPadding, horizontalPadding, horizontalPadding, horizontalPadding);
        return fullView;
    }

    public void setTitleVisible(boolean visible) {
        if (h_3 != null) {
            h_3.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /** {@inheritDoc} */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        BrowseFrameLayout frameLayout = (BrowseFrameLayout) super.onCreateView(inflater, container, savedInstanceState);
        if (frameLayout != null) {
            frameLayout.setOnChildFocusListener(new BrowseFrameLayout.a() {
                @Override
                public boolean a(int direction, Rect rect) {
                    // use default behavior
                    return false;
                }

                @Override
                public void a(View view, View child) {
                    // Only a move to a different child counts; a repeat request for the child that
                    // already has focus is ignored.
                    if (view != frameLayout.getFocusedChild()) {
                        // Root focus calls P, the video surface calls Q then b(false), and any
                        // other child calls b(true).
                        if (view.getId() == r.m.f.details_fragment_root) {
                            DetailsFragment.this.P();
                        } else if (view.getId() == r.m.f.video_surface_container) {
                            DetailsFragment.this.Q();
                            DetailsFragment.this.b(false);
                        } else {
                            DetailsFragment.this.b(true);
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
        // Captures state before the superclass tears down the view, so onViewCreated can restore
        // it when no instance bundle is passed.
        savedState = new Bundle();
        onSaveInstanceState(savedState);
        super.onDestroyView();
    }

    /** {@inheritDoc} */
    @Override
    @SuppressLint("RestrictedApi")
    public void onStart() {
        super.onStart();

        // With T unset, the offset, spacing and scroll listener are all skipped.
        if (T != null) {

            Resources resources = getContext().getResources();
            T.e(resources.getDimensionPixelSize(DimenIds.browse_all_content_offset));

            // Set rows spacing
            VerticalGridView gridView = T.g_3;
            gridView.setHorizontalSpacing(0);
            gridView.setVerticalSpacing(resources.getDimensionPixelSize(DimenIds.browse_all_content_vertical_spacing));

            // Hold back image requests while the grid is scrolling
            gridView.addOnScrollListener(new DebouncedScrollListener() {
                @Override
                public void onPageSettled(int position) {
                    // Image loads run only while the grid has settled at position 0; any other
                    // settled position pauses the shared Fresco pipeline.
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
        // Resumes the pipeline so a pause from the scroll listener does not outlast this fragment.
        Fresco.getImagePipeline().resume();
    }

    /** {@inheritDoc} */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Falls back to the bundle saved in onDestroyView; if neither exists, title visibility is
        // left as it is.
        if (savedInstanceState == null) {
            savedInstanceState = savedState;
        }
        if (savedInstanceState != null) {
            // Bundle.getBoolean returns false for a missing key, so a bundle without "titleShow"
            // hides the title.
            boolean titleVisible = savedInstanceState.getBoolean("titleShow");
            if (!titleVisible) {
                setTitleVisible(false);
            }
        }
    }
}
