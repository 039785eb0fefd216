/*
 * Drives the inline info module shown beneath a selected item in a vertical browse grid. A
 * selection stores the item, its content and the info view, then posts showInfoTask on a
 * main-looper handler. That task loads the module through ContentUtils.loadPlayer, and on success
 * injectView binds it, scrolls the grid so the item's bottom meets the screen bottom, locks
 * scrolling and calls the listener's onShow. hide cancels the load, unbinds the module, restores
 * the grid's scroll strategy, alignment and scrolling, then calls onHide. The posted tasks share
 * all the public fields as mutable state.
 */
package app.recordings;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.leanback.widget.BaseGridView;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;

import rx.Subscription;
import rx.Single;

import app.analytics.RemoteLogHub;
import app.base.AppStrings;
import app.browse.paging.LoadStateListener;
import app.content.Provider2;
import app.content.dictionary.Dictionary;
import app.content.util.ContentUtils;
import app.epg.loader.InlineModulePresenter;
import app.tv.presenters.ContentCardPresenter;
import app.ui.inline.ContentItem;
import app.ui.inline.InlineListener;
import app.ui.inline.InlineView;
import app.ui.inline.TextState;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.ui.ToastHelper;
import com.symerex.client.connect.core.ui.alert.ErrorType;
import com.symerex.client.connect.core.ui.alert.SimpleException;
import com.symerex.client.connect.tv.presenters.DraweeCardView;

import androidx.leanback.app.RowsSupportFragment;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;

/**
 * Controls the inline info module shown under the selected item
 * and loads the content specific data for it.
 */
public class InlineInfoController {

    public InlineModulePresenter rowPresenter;

    /**
     * Bound to the main looper, so every posted task and grid change runs on the UI thread in the
     * order it was posted.
     */
    public Handler handler;

    public InlineListener listener;

    /**
     * Supplies the rows fragment whose vertical grid is scrolled. A null fragment or grid makes
     * hide and injectView skip the grid steps.
     */
    public Provider2<RowsSupportFragment> gridHolderSource;

    public View infoView;

    public ContentData contentData;
    public InlineView selectedItem;

    /**
     * Extra state handed to the loader; select always passes a fresh TextState.
     */
    public TextState selectionInfo;

    /**
     * The running load. It is cancelled in hide and onFocusChanged, so a late result cannot inject
     * into a selection that has moved on.
     */
    public Subscription infoSubscription;
    /**
     * The last module injected, kept so injectTask can inject it again without reloading.
     */
    public ContentItem injectedInfo;

    /**
     * Set to the shown content's id only when a listener exists at injection time. It is cleared
     * on hide and reset, and matchesFocused compares against it.
     */
    public String focusedContentId;
    /**
     * True only while injectView's own switch of window alignment from 0 to 3 is in effect, so
     * hide restores 0 only in that case.
     */
    public boolean windowAligned;

    /**
     * Loads the info model of the selected content and injects the inline view.
     */
    public Runnable showInfoTask = new Runnable() {
        @Override
        public void run() {
            // Both are checked at run time because reset can null them between posting and
            // running.
            if (selectedItem != null && contentData != null) {
                InlineInfoController inlineInfoController = InlineInfoController.this;
                Single singleLoadPlayer = ContentUtils.loadPlayer(inlineInfoController.contentData, selectionInfo);
                // A null Single means there is nothing to load, and the module stays hidden.
                if (singleLoadPlayer != null) {
                    RemoteLogHub.getInstance().log("t", EventConstants.LogLevel.DEBUG, "Creating & Loading Inline Info Model");
                    // Results are observed on the main thread because injectView touches views.
                    infoSubscription = singleLoadPlayer
                            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(item -> injectView(InlineInfoController.this, (ContentItem) item), error -> {
                                RemoteLogHub.getInstance().log("t", EventConstants.LogLevel.ERROR, "Error while injecting inline: " + error);
                                // The info view becomes clickable again on failure, just as
                                // injectView makes it on success.
                                infoView.setClickable(true);
                                // Only a recording-not-found error shows a toast; every other
                                // error is only logged.
                                if (error instanceof SimpleException
                                        && ((SimpleException) error).mErrorType == ErrorType.RECORDING_NOT_FOUND_ERROR) {
                                    ToastHelper.showToast(infoView.getContext(),
                                            Dictionary.getInstance().getString(AppStrings.recording_deleted_text));
                                }
                            });
                }
            }

        }
    };

    public final Runnable injectTask = new Runnable() {
        @Override
        public void run() {
            // Re-injects the cached module. hide posts its grid restore before injectView posts
            // its grid work, and the handler runs them in that order, so the old alignment is
            // undone before the new scroll.
            if (selectedItem != null) {
                hide();
                injectView(InlineInfoController.this, injectedInfo);
            }
        }
    };

    public InlineInfoController(InlineModulePresenter rowPresenter, InlineListener listener,
            Provider2<RowsSupportFragment> provider) {
        this.rowPresenter = rowPresenter;
        this.handler = new Handler(Looper.getMainLooper());
        this.listener = listener;
        this.gridHolderSource = provider;
    }

    public void bindInfo(ListRow row) {
        ObjectAdapter adapter = row.getAdapter();
        View view = infoView;
        PresenterSelector selector = adapter.getPresenterSelector();
        // Throws instead of skipping when the row's adapter has no selector.
        if (selector == null) {
            throw new IllegalStateException("Presenter selector must not be null");
        }
        // The info view itself is passed as the item to select a presenter for. The badge is
        // subscribed only when that presenter is a ContentCardPresenter, and then infoView must be
        // a DraweeCardView.
        Presenter presenter = selector.getPresenter(view);
        if (presenter instanceof ContentCardPresenter) {
            DraweeCardView inflatedView = (DraweeCardView) infoView;
            ((ContentCardPresenter) presenter).subscribeBadge(this.contentData, inflatedView);
        }
    }

    public void hide() {
        RemoteLogHub.getInstance().logDebug("t", "Hiding Inline Info Module");
        // Returns when there is no selected item or it is not visible; the debug log above is
        // written in either case.
        if (!isShowing()) {
            return;
        }

        // Undoes the accessibility exclusion set in selectWithInfo.
        infoView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
        if ((infoView instanceof LoadStateListener)) {
            ((LoadStateListener) infoView).onLoadStart();
        }

        if (infoSubscription != null && !infoSubscription.isUnsubscribed()) {
            infoSubscription.unsubscribe();
        }

        // The module is unbound at once; only the grid restore and the listener call are deferred.
        selectedItem.setPendingUpdate(false);
        rowPresenter.unbindModule(selectedItem);
        // Captured so the posted runnable acts on this item even if a later select replaces
        // selectedItem before it runs.
        InlineView w = selectedItem;
        handler.post(() -> {
            if (w == null) {
                return;
            }

            RowsSupportFragment inlineLoader = gridHolderSource.get();
            VerticalGridView grid = null;
            if (inlineLoader != null) {
                grid = inlineLoader.getVerticalGridView();
            }

            if (grid != null) {
                RecyclerView.ViewHolder selectedViewHolder =
                        grid.findContainingViewHolder(w.getView());

                // Restores the focus scroll strategy that injectView set to 1.
                grid.setFocusScrollStrategy(0);
                if (selectedViewHolder != null) {
                    // The alignment is reset only when injectView changed it, and only when the
                    // item's view holder is still in the grid.
                    if (windowAligned) {
                        windowAligned = false;
                        grid.setWindowAlignment(0);
                    }
                }

                // Scrolling is re-enabled even if the item's view holder is gone.
                RowsSupportFragment gridHolder = gridHolderSource.get();
                BaseGridView scrollGrid = null;
                if (gridHolder != null) {
                    scrollGrid = gridHolder.getVerticalGridView();
                }

                if (scrollGrid != null) {
                    scrollGrid.setScrollEnabled(true);
                }

            }

            InlineListener uiFeedbackDelegate1 = this.listener;
            if (uiFeedbackDelegate1 != null) {
                // focusedContentId is cleared only when a listener is set, just before onHide.
                focusedContentId = null;
                uiFeedbackDelegate1.onHide(w);
            }

        });
    }

    /**
     * Drops the queued show and inject tasks and forgets the selection, so nothing shows again
     * after a hide until the next select.
     */
    public void reset() {
        handler.removeCallbacks(showInfoTask);
        handler.removeCallbacks(injectTask);
        selectedItem = null;
        contentData = null;
        injectedInfo = null;
        focusedContentId = null;
    }

    public boolean isShowing() {
        InlineView item = selectedItem;
        return item != null && item.isVisible();
    }

    public void onFocusChanged() {
        RemoteLogHub.getInstance().logDebug("t", "Focus on item is changed");
        // Cancels the load before removing the pending show and hiding, so no result from the old
        // focus can inject.
        if (infoSubscription != null) {
            infoSubscription.unsubscribe();
        }
        handler.removeCallbacks(showInfoTask);
        hide();
    }

    public void requestInfoFocus() {
        if (infoView != null) {
            infoView.requestFocus();
        }
    }

    public final void scheduleHide() {
        RemoteLogHub.getInstance()
                .log("t", EventConstants.LogLevel.DEBUG, "Schedule hide Inline Info Module");
        postTask(this::hide, 0L);
    }

    public void scheduleInject() {
        postTask(injectTask, 0L);
    }

    public void select(InlineView item, ContentData contentData,  View infoView) {
        selectWithInfo(item, contentData, infoView, new TextState());
    }

    public void selectWithInfo(InlineView item, ContentData contentData, View infoView,
            TextState selectionInfo) {
        RemoteLogHub.getInstance().logDebug("t", "Item selected for Inline Module.");
        infoView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        // A load is scheduled only when nothing is showing. If a module is showing and the new
        // item is shown, that item is hidden instead and no load is posted here.
        if (!isShowing()) {
            RemoteLogHub.getInstance().logDebug("t", "Schedule Show Inline Info Module");
            postTask(showInfoTask, 0L);
        } else if (item.isShown()) {
            item.hide();
        }

        // The fields are assigned after posting, yet showInfoTask still sees them, because a
        // zero-delay post runs only after this main-thread call returns.
        this.selectedItem = item;
        this.contentData = contentData;
        this.selectionInfo = selectionInfo;
        this.infoView = infoView;
    }

    public final void postTask(Runnable task, long delayInMillis) {
        // Removing the callback first leaves at most one pending run of the same Runnable
        // instance. Several selects in one pass therefore collapse into a single showInfoTask run.
        handler.removeCallbacks(task);
        handler.postDelayed(task, delayInMillis);

    }

    /**
     * Used as the item's navigate-down listener to lift the scroll lock set in injectView.
     */
    public final void enableScroll() {
        RowsSupportFragment gridHolder = gridHolderSource.get();
        BaseGridView grid = null;
        if (gridHolder != null) {
            grid = gridHolder.getVerticalGridView();
        }
        if (grid != null) {
            grid.setScrollEnabled(true);
        }
    }

    public boolean matchesFocused(ContentData content) {
        // Calls equals on the content's id, so a null focusedContentId gives false rather than an
        // exception.
        return content.contentId.equals(this.focusedContentId);
    }

    public static void injectView(InlineInfoController controller, final ContentItem tileSection) {
        RemoteLogHub.getInstance()
                .log("t", EventConstants.LogLevel.DEBUG, "Injecting Inline View");
        // Cached so injectTask can re-inject the same module later.
        controller.injectedInfo = tileSection;
        // Up navigation from the item moves focus to the info view.
        controller.selectedItem.setFocusUpView(controller.infoView);
        controller.rowPresenter.bindModule(controller.selectedItem, tileSection);
        controller.selectedItem.setPendingUpdate(false);
        controller.selectedItem.hide();
        // Navigating up schedules a hide, and navigating down only unlocks scrolling.
        controller.selectedItem.setOnNavigateUpListener(() -> controller.scheduleHide());
        controller.selectedItem
                .setOnNavigateDownListener(() -> controller.enableScroll());
        InlineView selectedInlineViewInfoController = controller.selectedItem;
        // Grid scrolling and the listener call are deferred to the handler, after the module has
        // been bound.
        controller.handler.post(() -> {
            if (selectedInlineViewInfoController == null) {
                return;
            }
            RowsSupportFragment gridHolder =
                    controller.gridHolderSource.get();
            VerticalGridView grid = null;
            if (gridHolder != null) {
                grid = gridHolder.getVerticalGridView();
            }
            if (grid != null) {
                RecyclerView.ViewHolder viewHolder =
                        grid.findContainingViewHolder(selectedInlineViewInfoController.getView());
                if (viewHolder != null) {
                    // Strategy 1 applies while the module is shown; hide puts back 0.
                    grid.setFocusScrollStrategy(1);
                    // Alignment is switched to 3 only from 0, and the flag records that hide must
                    // undo it.
                    if (grid.getWindowAlignment() == 0) {
                        controller.windowAligned = true;
                        grid.setWindowAlignment(3);
                    }
                    // The scroll delta is the item's bottom minus the screen height. A bottom at
                    // 1500 on a 1080-pixel screen scrolls down 420, bringing that edge to the
                    // screen's bottom; a negative delta scrolls up.
                    int screenHeight = grid.getResources().getDisplayMetrics().heightPixels;
                    if (controller.windowAligned) {
                        VerticalGridView scrollGrid = grid;
                        // After an alignment change, the scroll waits one more handler pass;
                        // otherwise it runs at once.
                        controller.handler.post(() -> scrollGrid.smoothScrollBy(0, viewHolder.itemView.getBottom() - screenHeight));
                    } else {
                        grid.smoothScrollBy(0, viewHolder.itemView.getBottom() - screenHeight);
                    }

                    // Scrolling stays locked until hide or a navigate-down re-enables it.
                    grid.setScrollEnabled(false);
                }

            }
            InlineListener listener1 = controller.listener;
            if (listener1 != null) {
                // contentData is read when the runnable runs, not when it was posted.
                controller.focusedContentId = controller.contentData.contentId;
                listener1.onShow(selectedInlineViewInfoController);
            }
        });

        // Visibility and clickability are set synchronously, before the posted grid work runs.
        controller.selectedItem.getView().setVisibility(View.VISIBLE);
        controller.infoView.setClickable(true);
        if ((controller.infoView instanceof LoadStateListener)) {
            ((LoadStateListener) controller.infoView).onLoadEnd();
        }

    }
}
