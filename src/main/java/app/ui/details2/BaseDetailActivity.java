package app.ui.details2;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.RecyclerView;

import com.quadro.tv.platform.R;

/**
 * Base of the mobile details screens. The content to show comes from the deep link that opened
 * the screen: the last path segment is the ref id and the path names the ref type, for example
 * /n/details-movie-vod/{id} or /n/details-episode-shared/{id}. Content is (re)loaded on every
 * resume through loadData.
 */
public abstract class BaseDetailActivity extends app.landing.BaseActivity {

    /** Ref id and ref type of the content the screen was opened for. */
    public String refId;
    public String refType;
    /** Id of the content this screen shows; set from the link, compared on a new intent. */
    public String contentId;
    /** Display name of the screen the user came from ("itemDisplayName" link parameter). */
    public String sourceTitle;
    /** Episode links show one item; series links show the whole series. */
    public boolean loadSingleItem;
    /** Playback starts as soon as the content is loaded ("should_start_playback" extra). */
    public boolean autoPlay;
    public boolean contentLoaded;
    public boolean loading;
    /** True between onStop and the next onStart. */
    public boolean stopped;
    /** True between onResume and onPause. */
    public boolean visible;
    /** Set when the screen was opened from an outside deep link whose content is not shown yet. */
    public boolean deepLinkPending;
    public RecyclerView recyclerView;
    public ProgressBar loadingView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntent(getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        readIntent(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        stopped = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        visible = true;
        loadData();
    }

    @Override
    public void onPause() {
        visible = false;
        super.onPause();
    }

    @Override
    public void onStop() {
        stopped = true;
        super.onStop();
    }

    /**
     * Reads ref id, ref type and the screen options from the intent. An intent without data keeps
     * the values read before.
     */
    public void readIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        autoPlay = intent.getBooleanExtra("should_start_playback", false);
        deepLinkPending = isDeepLink;
        Uri data = intent.getData();
        if (data == null) {
            return;
        }
        refId = data.getLastPathSegment();
        contentId = refId;
        sourceTitle = data.getQueryParameter("itemDisplayName");
        String path = data.getPath() == null ? "" : data.getPath();
        loadSingleItem = path.contains("-episode-");
        refType = refTypeOf(path);
    }

    /**
     * Maps a details path to the ref type it stands for: "…-vod" to vod, "…-shared" to shared_ref,
     * "…-recording" to recording, "…-program" to program, "…-series" to series and "…-channel" to
     * channel. Other paths give an empty ref type.
     */
    public static String refTypeOf(String path) {
        String section = path;
        int idEnd = section.lastIndexOf('/');
        if (idEnd > 0) {
            section = section.substring(0, idEnd);
        }
        if (section.endsWith("-vod")) {
            return "vod";
        } else if (section.endsWith("-shared")) {
            return "shared_ref";
        } else if (section.endsWith("-recording")) {
            return "recording";
        } else if (section.endsWith("-program")) {
            return "program";
        } else if (section.endsWith("-series")) {
            return "series";
        } else if (section.endsWith("-channel")) {
            return "channel";
        }
        return "";
    }

    /**
     * Looks up the shared views of the details layouts. The layout must be set before.
     */
    public void setupViews() {
        recyclerView = findViewById(R.id.details_recycler_view);
        if (loadingView == null) {
            ViewGroup content = findViewById(android.R.id.content);
            if (content != null) {
                loadingView = new ProgressBar(this);
                loadingView.setIndeterminate(true);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                        android.view.Gravity.CENTER);
                content.addView(loadingView, params);
                loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Sets up toolbar and header of screens that do not call setupViews themselves.
     */
    public void initViews() {
        setupViews();
        initToolbar();
        setupHeader();
    }

    public void initToolbar() {
        setupToolbar();
    }

    public void setupToolbar(String title) {
        initToolbar();
        setToolbarTitle(title);
    }

    public void setToolbarTitle(String title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    /**
     * Binds the header above the list; the default binds the header of the loaded content.
     */
    public void setupHeader() {
        updateHeaderView();
    }

    public void updateHeaderView() {
        refreshRows();
    }

    /**
     * Shows the loading spinner and hides the list while loading, and the other way round.
     */
    public void showLoading(boolean show) {
        loading = show;
        if (loadingView != null) {
            loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        if (recyclerView != null) {
            recyclerView.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
        }
    }

    public void setLoading(boolean loading) {
        showLoading(loading);
    }

    /**
     * Loads the content of the screen. The default starts loading; screens with their own request
     * override it.
     */
    public void loadData() {
        startLoading();
    }

    public void startLoading() {
        showLoading(true);
    }

    /**
     * Brings the list back to its first row, before other content is loaded into it.
     */
    public void resetViews() {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    /**
     * Views that depend on the loaded content are bound again; the default shows the list.
     */
    public void restoreViews() {
        showLoading(false);
    }

    public void refreshRows() {
        if (recyclerView != null && recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Called once new content is bound: marks the content as loaded and rebuilds the menu.
     */
    public void onContentUpdated() {
        contentLoaded = true;
        invalidateOptionsMenu();
    }

    /**
     * Keeps the list at its top while the first row is only partly shown, so the header of new
     * content is fully visible.
     */
    public void checkScrollPosition() {
        if (recyclerView != null && recyclerView.canScrollVertically(-1)
                && recyclerView.computeVerticalScrollOffset() < recyclerView.getHeight() / 2) {
            recyclerView.scrollToPosition(0);
        }
    }
}
