/*
 * Base details screen. It reads reference ids, a content type and the network from its arguments
 * and hosts a DetailsGridFragment child. The child's rows use the subclass's presenter selector.
 * Focus and click callbacks from that child show inline info through an InlineInfoController.
 * onItemSelected records focusedContent and can re-enter onItemClicked, which records selectedRow.
 * An action listener maps action ids 1, 2 and 3 to playing the content, opening the
 * ContentInfoFragment overlay and refreshing every row.
 */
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
import app.tv.mainmenu.BaseFragment;
import d.a.a.a.a.tvhome.playback.PlaybackFlow;
import app.tv.presenters.GridRowPresenter;
import app.tv.cards.ContentActionListener;
import app.recordings.ContentRow;
import app.recordings.InlineInfoController;
import app.content.util.ContentUtils;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;
import androidx.leanback.widget.RowPresenter;

/**
 * Base class to display details for a list of grouped
 * content such as movies, shows, seasons.
 *
 */
public abstract class DetailsFragment extends BaseFragment implements androidx.leanback.widget.BaseOnItemViewSelectedListener,
        androidx.leanback.widget.BaseOnItemViewClickedListener {

    public ContentData content;

    public ContentData.Type contentType;

    public String network;

    public String refType;

    public String refId;

    public String sharedId;

    public DetailsGridFragment rowsFragment;

    public ObjectAdapter rowsAdapter;

    public ContentActionListener actionListener;

    public KeyShortcutPresenter overlay;

    public InlineInfoController inlineHelper;

    public ListRow selectedRow;

    /**
     * The last content that got focus in the rows, set by onItemSelected.
     */
    public ContentData focusedContent;

    public abstract PresenterSelector createPresenterSelector();

    /**
     * Supplies the row helper that onCreate passes to ContentUtils.newRowBinder.
     */
    public abstract ContentRow createAdapterHelper();

    /**
     * Maps the item acted on to the content shown in the info overlay for action id 2.
     */
    public abstract ContentData resolveContent(ContentData selected);


    /**
     * Row animations are turned off on the selector before the adapter is built around it.
     */
    public ObjectAdapter createAdapter() {

        final PresenterSelector presenterSelector = this.createPresenterSelector();
        BrowseHelper.disableRowAnimations(presenterSelector);
        return new androidx.leanback.widget.ArrayObjectAdapter(presenterSelector);
    }

    @Override
    public boolean onKeyUp(KeyEvent event) {
        // Back hides the controller spinner and releases the overlay, then falls through to the
        // base handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            ((TvControllerFragment) controller).hideSpinner();
            if (overlay != null) {
                overlay.release();
            }

        } else if (event.getKeyCode() == 130) {
            // For key code 130 with content set, recording starts and the key is consumed. Without
            // content, the key goes to the base handler.
            if (content != null) {
                overlay.createActionHandler(getContext()).recordContent(content, null);
                return true;
            }
        }

        return super.onKeyUp(event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, the reference fields, network and contentType all stay null.
        if (getArguments() != null) {
            refId = getArguments().getString("refid");
            refType = getArguments().getString("reftype");
            sharedId = getArguments().getString("sharedid");

            final int type = getArguments().getInt("contenttype");
            // The stored int is an ordinal of ContentData.Type. A missing key reads 0, the first
            // constant, and a value outside the range throws ArrayIndexOutOfBoundsException.
            this.contentType = ContentData.Type.values()[type];
            network = getArguments().getString("network");
        }

        actionListener = (action, data) -> {
            // Action 1 plays the item after login and playback checks.
            if (action.getId() == 1L) {
                ContentData toPlay = data;

                // For recording items, the recording is looked up by contentId and converted. If
                // none is found, the original data is played.
                if ("recording".equalsIgnoreCase(data.refType)) {

                    final Recording recording = RecordingUtils.instance.getRecordingById(data.contentId);

                    if (recording != null) {
                        toPlay = ContentUtils.recordingToContent(recording);
                    }
                }

                // Live items and shared references pass true as the last flag, all others false.
                // The test reads the original data, not toPlay.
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

            } else if (action.getId() == 2L) {

                final ContentInfoFragment overlayFragment = new ContentInfoFragment();
                // resolveContent decides what the overlay shows for the selected data.
                overlayFragment.content = resolveContent(data);
                ((UiFlowNavigator) uiFragmentInterface).pushUIFragment(overlayFragment, true);

            } else if (action.getId() == 3L) {

                final ObjectAdapter dynamicAdapter = this.rowsAdapter;
                final int rowCount = dynamicAdapter.size();

                // Notifies every row as changed so that presenters rebind. This reads rowsAdapter,
                // which onViewCreated assigns.
                dynamicAdapter.notifyItemRangeChanged(0, rowCount);
            }
        };

        // The overlay created here is released on back and again in onDestroy.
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
    public void onItemClicked(Presenter.ViewHolder viewHolder, Object item,
                                 RowPresenter.ViewHolder itemViewHolder, Object row) {

        if (item instanceof ContentData) {
            final ContentData contentItem = (ContentData) item;
            // The clicked view is made non-clickable. onItemSelected makes it clickable again when
            // an inline holder regains focus.
            viewHolder.view.setClickable(false);

            if (row instanceof ListRow) {
                selectedRow = (ListRow) row;
            }

            // Inline info appears only for rows whose holder is a
            // GridRowPresenter.InlineViewHolder. It is placed in that holder's container, with the
            // network as its text state.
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

        if (overlay != null) {
            overlay.release();
        }
    }

    @SuppressLint("CommitTransaction")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        final FragmentManager fragmentManager = getChildFragmentManager();

        // The tag check prevents a second grid fragment when a child with that tag already exists.
        // In that case rowsFragment and rowsAdapter are not assigned here.
        if (fragmentManager.findFragmentByTag("DetailsRowFragment") == null) {
            final DetailsGridFragment mRowsFragment = new DetailsGridFragment();
            rowsFragment = mRowsFragment;
            rowsAdapter = createAdapter();
            mRowsFragment.setAdapter(rowsAdapter);
            mRowsFragment.setOnItemViewClickedListener((androidx.leanback.widget.BaseOnItemViewClickedListener) this);
            mRowsFragment.setOnItemViewSelectedListener((androidx.leanback.widget.BaseOnItemViewSelectedListener) this);

            // add the rows fragment to its container
            final FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(ViewIds.vod_details_fragment_container, mRowsFragment, "DetailsRowFragment");
            // commitNow attaches the child synchronously instead of queuing the transaction.
            transaction.commitNow();
        }
    }


    @Override
    public void onItemSelected(Presenter.ViewHolder viewHolder, Object item,
                                       RowPresenter.ViewHolder itemViewHolder, Object row) {

        final ContentData data;

        // Focus data comes from the item itself, or from the row when the row is a ContentItem.
        // Anything else hides the inline info.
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

            // The view is made clickable again only for inline holders, the same case in which
            // onItemClicked made it non-clickable.
            if (itemViewHolder instanceof GridRowPresenter.InlineViewHolder) {
                viewHolder.view.setClickable(true);
                inlineHelper.onFocusChanged();
            }

            // show/hide overlay view if available.
            if (inlineHelper.matchesFocused(data)) {
                onItemClicked(viewHolder, data, itemViewHolder, row);
            }
        } else {
            inlineHelper.hide();
        }
    }
}
