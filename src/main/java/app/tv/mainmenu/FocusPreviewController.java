/*
 * Runs the main menu's delayed view effects: a short-delay fade of the second menu row, and a
 * channel preview on the focused card. MainMenuFragment sets focusedViewHolder and focusedContent,
 * then posts previewRunnable on handler. cancelPreview hides a shown preview and clears
 * focusedViewHolder. The presenter's imageLoader field is shared state: previewRunnable stores the
 * new loader there, and cancelPreview hides and clears it. headerPresenter is cast to
 * UiFlowNavigator in both paths, so it must be one.
 */
package app.tv.mainmenu;

import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.tv.presenters.DraweeCardView;

import app.animation.ContentSource;
import app.animation.UiFlowNavigator;
import app.channel.switching.CardImageLoader;
import app.content.AppUtils;
import d.a.a.a.b.epg.ChannelItem;
import app.tv.presenters.RecentlyWatchedPresenter;
import app.ui.details.DetailsGridFragment;

import androidx.fragment.app.FragmentActivity;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.RowPresenter;

public class FocusPreviewController {

	/**
	 * Bound to the main looper so the posted runnables change views on the UI thread.
	 */
	public Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Channel info for the card awaiting a preview; set by the fragment and read only when
	 * previewRunnable runs.
	 */
	public ChannelItem focusedContent;

	public UiFragmentInterface headerPresenter;

	public ContentSource listenerRef;

	public RecentlyWatchedPresenter presenterHelper;

	/**
	 * The card awaiting or showing a preview. While it is null, cancelPreview does nothing and
	 * previewRunnable shows nothing.
	 */
	public Presenter.ViewHolder focusedViewHolder;

	public FocusPreviewController(RecentlyWatchedPresenter presenter,
                                  UiFragmentInterface headerPresenter, ContentSource listenerRef)
	{
		presenterHelper = presenter;
		this.headerPresenter = headerPresenter;
		this.listenerRef = listenerRef;
	}

	public void scheduleFocusPreview(final ArrayObjectAdapter menuRows
			, final DetailsGridFragment navMenuLayout, final boolean doFocus)
	{
		// Runs only when a row exists at index 1; a menu with just the tab row is left alone.
		if (menuRows.size() > 1)
		{
			// Fade the second row while it is not focused
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					// The row holder is fetched when the runnable runs, 50 ms later, so the holder
					// bound at that moment is used. It is null if the row is not laid out.
					RowPresenter.ViewHolder focusedRow = navMenuLayout.getRowViewHolder(1);
					if ((focusedRow != null) && (focusedRow.getRow() != null)) {
						// doFocus true gives full opacity; false dims the row to half.
						float alpha = doFocus ? 1.0f : 0.5f;
						AppUtils.setViewAlpha(focusedRow.view, alpha);
					}
				}
			}, 50);
		}
	}

	public void cancelPreview() {
		// stop active preview, if needed
		if (focusedViewHolder != null && presenterHelper != null) {
			// Auto-hide comes back only when nothing is playing, so playback keeps its own
			// auto-hide behaviour.
			if (!((UiFlowNavigator) headerPresenter).uiFragment.isPlaying()) {
				((UiFlowNavigator) headerPresenter).enableAutoHide();
			}
			CardImageLoader activePreview = presenterHelper.imageLoader;
			if (activePreview != null) {
				activePreview.hide((DraweeCardView) focusedViewHolder.view);
				// Cleared so a later cancel does not hide the same preview again.
				presenterHelper.imageLoader = null;
			}
			// Clearing this also makes an already posted previewRunnable exit without showing
			// anything.
			focusedViewHolder = null;
		}

	}

	/**
	 * Runs after the fragment's 500 ms delay. Both fields are checked again because cancelPreview
	 * may have cleared focusedViewHolder in the meantime.
	 */
	public final Runnable previewRunnable = new Runnable() {
		@Override
		public void run() {
			if (focusedViewHolder != null && focusedContent != null) {
				// disable auto hide
				((UiFlowNavigator) headerPresenter).autoHideEnabled = false;
				((UiFlowNavigator) headerPresenter).cancelAutoHide();

				FragmentActivity activity = ((UiFlowNavigator) headerPresenter).uiFragment.getActivity();
				FrameLayout cardView = (DraweeCardView) focusedViewHolder.view;
				// The card's tag must be a ContentData. A null tag, or content blocked by parental
				// control, skips the preview. The new loader is stored in imageLoader so
				// cancelPreview can hide it.
				ContentData content = (ContentData) cardView.getTag();
				if (content != null && !AppUtils.isParentalBlocked(content)) {
					(presenterHelper.imageLoader = new CardImageLoader()).show(activity, cardView, focusedContent);
				}
			}
		}
	};

}
