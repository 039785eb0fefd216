package app.ui.details;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.inline.SimpleInlineContainer;
import com.symerex.client.connect.core.recording.RecordingUtils;
import com.symerex.client.rest.data.Recording;

import app.ui.inline.ContentItem;
import app.ui.inline.TextState;
import app.animation.LayoutIds;
import app.animation.TvControllerFragment;
import app.animation.UiFlowNavigator;
import app.animation.ViewIds;
import app.browse.paging.BrowseHelper;
import app.recording.KeyShortcutPresenter;
import app.client.connect.android.tv.mainmenu.BaseFragment;
import d.a.a.a.a.tvhome.playback.PlaybackFlow;
import app.tv.presenters.GridRowPresenter;
import app.tv.cards.ContentActionListener;
import app.client.connect.android.tv.recordings.InlineAdapterHelper;
import app.recordings.InlineInfoController;
import app.content.util.ContentUtils;

import r.k.a.i;
import r.k.a.o;
import r.m.s.d0;
import r.m.s.f0;
import r.m.s.o0;
import r.m.s.p0;
import r.m.s.u0;

/**
 * Base class to display details for a list of grouped
 * content such as movies, shows, seasons.
 *
 */
public abstract class DetailsFragment extends BaseFragment implements r.m.s.h,
        r.m.s.g {

    public ContentData content;

    public ContentData.Type contentType;

    public String network;

    public String refType;

    public String refId;

    public String sharedId;

    public DetailsGridFragment rowsFragment;

    public f0 rowsAdapter;

    public ContentActionListener actionListener;

    public KeyShortcutPresenter overlay;

    public InlineInfoController inlineHelper;

    public d0 selectedRow;

    public abstract p0 createPresenterSelector();

    public abstract InlineAdapterHelper createAdapterHelper();

    public abstract ContentData resolveContent(ContentData selected);


    /**
     * Row animations are disabled on the selector before the adapter is built from it.
     */
    public f0 createAdapter() {

        Object o = r.m.s.d_2.f;

        final p0 presenterSelector = this.createPresenterSelector();
        BrowseHelper.disableRowAnimations(presenterSelector);
        return new r.m.s.d_2(presenterSelector);
    }

    @Override
    public boolean onKeyUp(KeyEvent event) {
        // Back hides the spinner and releases the overlay, but the event still goes on to the base
        // class. The controller must be a TvControllerFragment.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            ((TvControllerFragment) controller).hideSpinner();
            if (overlay != null) {
                overlay.release();
            }

        } else if (event.getKeyCode() == 130) {
            // Key code 130 starts recording the current content and consumes the event; with no
            // content the key falls through to the base class.
            if (content != null) {
                startRecording(content, null);
                return true;
            }
        }

        return super.onKeyUp(event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            refId = getArguments().getString("refid");
            refType = getArguments().getString("reftype");
            sharedId = getArguments().getString("sharedid");

            // contenttype is an ordinal of ContentData.Type. A missing key reads as 0, the first
            // constant; an out-of-range value throws ArrayIndexOutOfBoundsException.
            final int type = getArguments().getInt("contenttype");
            this.contentType = ContentData.Type.values()[type];
            network = getArguments().getString("network");
        }

        actionListener = (action, data) -> {
            // Action 1 plays, 2 opens the info overlay, and 3 acts on the range from row 0 to the
            // current row count of rowsAdapter.
            if (action.a == 1L) {
                ContentData toPlay = data;

                // A recording is played from the Recording stored under its contentId; if none is
                // found, the item itself is played.
                if ("recording".equalsIgnoreCase(data.refType)) {

                    final Recording recording = RecordingUtils.instance.getRecordingById(data.contentId);

                    if (recording != null) {
                        toPlay = ContentUtils.recordingToContent(recording);
                    }
                }

                // Only on-air items and shared references pass true as the last flag; everything
                // else passes false.
                if (data.isOnAir() || "shared_ref".equalsIgnoreCase(data.refType)) {
                    PlaybackFlow.checkPlaybackAndLogin(toPlay,
                            uiFragmentInterface,
                            this.controller,
                            true);
                } else {
                    PlaybackFlow.checkPlaybackAndLogin(toPlay,
                            uiFragmentInterface,
                            this.controller,
                            false);
                }

            } else if (action.a == 2L) {

                final ContentInfoFragment overlayFragment = new ContentInfoFragment();
                // The overlay shows resolveContent(data), which may differ from the clicked item.
                overlayFragment.content = resolveContent(data);
                ((UiFlowNavigator) uiFragmentInterface).pushUIFragment(overlayFragment, true);

            } else if (action.a == 3L) {

                final f0 dynamicAdapter = this.rowsAdapter;
                final int rowCount = dynamicAdapter.a();

                dynamicAdapter.a_5.b(0, rowCount);
            }
        };

        // Both helpers are built from uiFragmentInterface and controller, so those must already be
        // set when onCreate runs.
        overlay = new KeyShortcutPresenter(uiFragmentInterface, controller);

        inlineHelper = ContentUtils.newRowBinder(uiFragmentInterface,
                controller,
                createAdapterHelper());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.tv_simple_details_fragment, container, false);
    }

    /**
     * Shows the inline info for a content item and remembers
     * the selected row.
     */
    @Override
    public void b(o0.a viewHolder, Object item,
                                 u0.b itemViewHolder, Object row) {

        // Non-content items are ignored entirely. For content the view is made unclickable, and
        // a() makes it clickable again when focus lands on an inline item.
        if (item instanceof ContentData) {
            final ContentData contentItem = (ContentData) item;
            viewHolder.view.setClickable(false);

            if (row instanceof d0) {
                selectedRow = (d0) row;
            }

            if (itemViewHolder instanceof GridRowPresenter.InlineViewHolder) {
                final GridRowPresenter.InlineViewHolder holder = (GridRowPresenter.InlineViewHolder) itemViewHolder;
                final SimpleInlineContainer container = holder.inlineContainer;

                inlineHelper.selectWithInfo(container,
                        contentItem,
                        viewHolder.view,
                        new TextState(network));
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // The overlay is also released on Back, so release can run twice for one overlay.
        if (overlay != null) {
            overlay.release();
        }
    }

    @SuppressLint("CommitTransaction")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        final r.k.a.h fragmentManager = getChildFragmentManager();

        // The tag check keeps a recreated view from adding a second rows fragment; in that case
        // this method leaves rowsFragment and rowsAdapter unset.
        if (fragmentManager.a("DetailsRowFragment") == null) {
            final DetailsGridFragment mRowsFragment = new DetailsGridFragment();
            rowsFragment = mRowsFragment;
            rowsAdapter = createAdapter();
            // The adapter and both listener interfaces are handed to the rows fragment before it
            // is added to the container.
            mRowsFragment.a(rowsAdapter);
            mRowsFragment.a((r.m.s.g) this);
            mRowsFragment.a((r.m.s.h) this);

            // add the rows fragment to its container
            final o transaction = new r.k.a.a((i) fragmentManager);
            transaction.a(ViewIds.vod_details_fragment_container, mRowsFragment, "DetailsRowFragment");
            transaction.c();
        }
    }


    @Override
    public void a(o0.a viewHolder, Object item,
                                       u0.b itemViewHolder, Object row) {

        final ContentData data;

        // Content comes from the item, or failing that from a ContentItem row; with neither, the
        // inline info is hidden.
        if (item instanceof ContentData) {
            data = (ContentData) item;

        } else if (row instanceof ContentItem) {
            final ContentItem contentRow = (ContentItem) row;
            data = contentRow.contentData();

        } else {
            data = null;
        }

        if (data != null) {
            this.focusedContent = data;

            // The helper is told about the focus change before matchesFocused is checked.
            if (itemViewHolder instanceof GridRowPresenter.InlineViewHolder) {
                viewHolder.view.setClickable(true);
                inlineHelper.onFocusChanged();
            }

            // show/hide overlay view if available.
            if (inlineHelper.matchesFocused(data)) {
                // b() receives the resolved data here, so content taken from a ContentItem row
                // passes its ContentData check.
                b(viewHolder, data, itemViewHolder, row);
            }
        } else {
            inlineHelper.hide();
        }
    }
}
