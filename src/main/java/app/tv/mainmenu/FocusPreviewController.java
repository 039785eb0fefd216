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

import r.k.a.c;
import r.m.s.d_2;
import r.m.s.o0;
import r.m.s.u0;

/**
 * Drives the delayed channel preview on recently watched cards and the fade of menu row 1.
 */
public class FocusPreviewController {

	/**
	 * Runs on the main looper because the runnables touch views.
	 */
	public Handler handler = new Handler(Looper.getMainLooper());
	public ChannelItem focusedContent;

	public UiFragmentInterface headerPresenter;

	public ContentSource listenerRef;

	public RecentlyWatchedPresenter presenterHelper;

	public o0.a focusedViewHolder;

	public FocusPreviewController(RecentlyWatchedPresenter presenter,
                                  UiFragmentInterface headerPresenter, ContentSource listenerRef)
	{
		presenterHelper = presenter;
		this.headerPresenter = headerPresenter;
		this.listenerRef = listenerRef;
	}

	public void scheduleFocusPreview(final d_2 menuRows
			, final DetailsGridFragment navMenuLayout, final boolean doFocus)
	{
		// Needs row 1 to exist. The row holder is looked up when the runnable runs, 50 ms later,
		// and skipped if it is missing then.
		if (menuRows.a() > 1)
		{
			// Fade the second row while it is not focused
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					u0.b focusedRow = navMenuLayout.d(1);
					if ((focusedRow != null) && (focusedRow.c_3 != null)) {
						float alpha = doFocus ? 1.0f : 0.5f;
						AppUtils.setViewAlpha(focusedRow.a_5, alpha);
					}
				}
			}, 50);
		}
	}

	public void cancelPreview() {
		// stop active preview, if needed
		if (focusedViewHolder != null && presenterHelper != null) {
			if (!AppManager.instance.getPlaybackManager().isPlaying()) {
				((UiFlowNavigator) headerPresenter).enableAutoHide();
			}
			CardImageLoader activePreview = presenterHelper.activePreview;
			if (activePreview != null) {
				activePreview.hide((DraweeCardView) focusedViewHolder.a_5);
				presenterHelper.activePreview = null;
			}
			// Cleared so a repeated cancel does nothing.
			focusedViewHolder = null;
		}

	}

	public final Runnable previewRunnable = new Runnable() {
		@Override
		public void run() {
			// Does nothing if cancelPreview cleared the holder during the delay.
			if (focusedViewHolder != null && focusedContent != null) {
				// disable auto hide
				((UiFlowNavigator) headerPresenter).autoHideEnabled = false;
				((UiFlowNavigator) headerPresenter).cancelAutoHide();

				c activity = ((UiFlowNavigator) headerPresenter).uiFragment.getActivity();
				FrameLayout cardView = (DraweeCardView) focusedViewHolder.a_5;
				ContentData content = (ContentData) cardView.getTag();
				// Auto-hide stays off even when no preview is shown, because the card tag is not
				// content or previews are disabled for it.
				if (content != null && !AppUtils.isPreviewDisabled(content)) {
					(presenterHelper.activePreview = new CardImageLoader()).show(activity, cardView, focusedContent);
				}
			}
		}
	};

}
