/*
 * Hosts a paged grid of content items. onCreate reads the item template, module id and optional
 * section title from the launching intent, picks a presenter for that template, and wires a
 * GridLayoutManager, a ModuleRecyclerAdapter over the shared items list and a ModuleScrollListener
 * onto the recycler view. The subclass supplies the DataSourceBinding through createDataSource.
 * loadNextPage then requests a page on an io thread, appends it to items on the main thread and
 * toggles the spinner and empty title. The adapter, the ModuleDataAdapter section and the scroll
 * listener all hold the same items list, so each of them sees pages as they are appended.
 */
package app.module.child;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.ui.alert.ErrorType;
import com.quadro.tv.platform.R;

import app.alert.ErrorAlert;
import app.analytics.RemoteLogHub;
import app.landing.BaseActivity;
import app.content.dictionary.Dictionary;
import app.content.model.ChainedProcessor;
import app.content.model.DataSourceBinding;
import app.content.model.ItemMetadata;
import d.a.a.a.b.tiles.ContentSection;
import d.a.a.a.b.tiles.TileSection;
import app.di.AppComponent.RestClientComponent;
import app.track.model.StringUtils;
import app.ui.module.grid.CardGridItemBinder;
import app.ui.module.grid.GridBinder;
import app.ui.module.grid.LogoGridItemBinder;
import app.ui.module.grid.PosterGridItemFactory;
import app.util.TextBuilders;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * A basic class that sets up the toolbar, recyclerview, and other UI components for showing
 * data in recycler views.
 */
public abstract class ModuleChildActivity extends BaseActivity {

    // Keys for intent extras
    public static String TITLE_EXTRA = "title";
    /**
     * DATA_SOURCE_ID_EXTRA is handed to createDataSource, and TITLE_EXTRA becomes the toolbar
     * title.
     */
    public static String DATA_SOURCE_ID_EXTRA = "data_source_id";

    /**
     * Finishes this activity when the error alert is dismissed.
     */
    @Override
    public ErrorAlert.ErrorDismissListener getOnErrorListener() {
        // Each call returns a new listener, and dismissing an error of any type closes the
        // activity.
        return new ErrorAlert.ErrorDismissListener() {
            @Override
            public void onUserDismissedError(ErrorType type) {
                finish();
            }
        };
    }

    /**
     * Set by createDataSource in onCreate. When it is null, onCreate decides the empty title once
     * and onStart skips loading.
     */
    public DataSourceBinding dataSource;
    public RecyclerView recyclerView;
    public RecyclerView.Adapter adapter;
    public String title = "";
    public ProgressBar spinner;
    public TextView emptyTitle;
    /**
     * The page request in flight. loadNextPage unsubscribes it before starting another, so the
     * earlier request's callbacks no longer run.
     */
    public Subscription subscription;

    // Initial list
    public final List<ContentData> items = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_module_child);

        recyclerView = (RecyclerView) findViewById(R.id.details_recycler_view);
        spinner = (ProgressBar) findViewById(R.id.details_spinner);
        emptyTitle = (TextView) findViewById(R.id.details_child_empty_title);

        // Get the item template if available
        Intent intent = getIntent();
        // Without an intent or these extras, the template stays null and is defaulted below, and
        // the module id stays an empty string rather than null.
        String moduleItemTemplate = null;
        String moduleId = "";
        if(intent != null) {
            moduleItemTemplate = intent.getStringExtra("moduleItemTemplate");
            String moduleIdText = intent.getStringExtra("module_id");
            if(moduleIdText != null) {
                moduleId = moduleIdText;
            }
        }

        // The section title is the optional segment after the module child path of the launch link.
        String sectionTitle = null;
        // A title comes only from a data URI with at least two path segments. For a path such as
        // /child/News the title is News, while /child alone leaves it null.
        if (intent != null && intent.getData() != null && intent.getData().getPathSegments().size() > 1) {
            sectionTitle = intent.getData().getLastPathSegment();
        }

        // Get the presenter for the module item template and initialize the recycler view
        if(moduleItemTemplate == null) {
            moduleItemTemplate = "landscape_brief";
        }

        int spanCount = 1;
        ModulePresenter presenter = null;

        // Unknown templates fall through to GridBinder, the same presenter as the landscape
        // family, so presenter is never null after this switch.
        switch (moduleItemTemplate) {
            case "landscape_brief":
            case "landscape_horizontal_snap":
            case "landscape_horizontal":
            case "landscape_grid":
            case "small_landscape_list":
                presenter = new GridBinder();

                break;

            case "poster_brief":
            case "poster_horizontal":
            case "poster_grid":
                presenter = new PosterGridItemFactory();
                break;

            case "logo_brief":
            case "logo_horizontal":
            case "logo_grid":
                presenter = new LogoGridItemBinder();
                break;

            case "card_horizontal":
                presenter = new CardGridItemBinder();
                break;

            default:
                presenter = new GridBinder();
                break;
        }

        // Set content_grid column size from module presenter and initial the recycler view
        if(presenter.getSpanCount() > -1) {
            // getSpanCount returns an integer resource id, not a column count, so it is resolved
            // through resources. The default of -1 from PresenterDefaults keeps one column.
            spanCount = getResources().getInteger(presenter.getSpanCount());
        }

        // ModuleScrollListener casts this manager to LinearLayoutManager, which GridLayoutManager
        // extends.
        RecyclerView.LayoutManager gridLayoutManager = new GridLayoutManager(this, spanCount);


        recyclerView.setLayoutManager(gridLayoutManager);
        // The constructor wraps the presenter in a SinglePresenterSelector, so every position uses
        // it. The adapter stores the items reference itself, so pages appended later show up after
        // notifyDataSetChanged.
        ModuleRecyclerAdapter moduleAdapter = new ModuleRecyclerAdapter(items, this, presenter);
        ModuleDataAdapter modulePresenter = new ModuleDataAdapter(items, sectionTitle, moduleId);
        // Presenters receive this ModuleDataAdapter as the ChainedProcessor argument of
        // bindViewHolder. Through it they reach a section built from the same items, module id and
        // section title.
        moduleAdapter.bindingCallback = modulePresenter;
        adapter = moduleAdapter;
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new ModuleScrollListener(this));

        // Get the data source request from the intent
        intent = getIntent();
        if (intent != null) {
            String dataSourceId = intent.getStringExtra(DATA_SOURCE_ID_EXTRA);
            // This runs even when the extra is missing, in which case createDataSource receives a
            // null id.
            dataSource = createDataSource(dataSourceId);
            title = intent.getStringExtra(TITLE_EXTRA);
        }

        setupToolbar();
        toolbar.setTitle(title);
        if (toolbar.getChildCount() > 0) {
            // The first toolbar child gets a content description of the title followed by the
            // dictionary's accessibility_heading string.
            Dictionary dictionary = ((RestClientComponent) AppManager.component).getClientDictionary();
            String headingText = title + " " + dictionary.get(R.string.accessibility_heading);
            View headingView = toolbar.getChildAt(0);
            headingView.setContentDescription(headingText);
        }
        if(dataSource == null) {
            // With no data source nothing is ever appended, so the empty title is decided once
            // here.
            emptyTitle.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Requests another page only when a data source exists and StringUtils.isNotEmpty accepts
        // the current items. loadNextPage still skips the request if a load is running or the
        // source reports no more pages.
        if(dataSource != null && StringUtils.isNotEmpty(items)) {
            loadNextPage();
        }
    }

    @Override
    public void refreshUI(String subscriptionId) {
        // The notification is posted through mHandler rather than run inline, so it executes on
        // that handler's thread instead of the caller's.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Created an instance of the expected data source
     * @param dataSourceId a unique, optional, identifier of the data source. Caller may require this
     *                     information if creating multiple data sources of the same type.
     * @return the instance of data source to handle fetch requests, or null if there is none.
     */
    public abstract DataSourceBinding createDataSource(String dataSourceId);

    /**
     * Loads the next page in the content, if available
     */
    public void loadNextPage() {
        // Precondition: dataSource must be non-null, since it is dereferenced here without a
        // check. onStart checks it before calling.
        ContentDataSource ds = dataSource.dataSource;
        // hasMore and loading stop a request past the last page and a second request while one is
        // still running.
        if (ds != null && ds.hasMore() && !ds.loading) {

            spinner.setVisibility(View.VISIBLE);

            if(subscription != null) {
                subscription.unsubscribe();
            }

            // request emits items one at a time. toList gathers them into a single page list, the
            // work subscribes on the io scheduler, and the result is observed on the main thread
            // so the views can be updated.
            subscription = ds.request(dataSource.data)
                    .toList()
                    .subscribeOn(Schedulers.io())
                    .toSingle()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new rx.functions.Action1<List<ContentData>>() {
                        @Override
                        public void call(List<ContentData> contentData) {
                            boolean isNotEmpty = StringUtils.isNotEmpty(contentData);
                            // An empty page appends nothing and skips the notify, but the empty
                            // title is still recomputed below from the adapter count.
                            if(isNotEmpty) {
                                recyclerView.setVisibility(View.VISIBLE);
                                emptyTitle.setVisibility(View.GONE);
                                items.addAll(contentData);
                                adapter.notifyDataSetChanged();
                            }
                            emptyTitle.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);

                            spinner.setVisibility(View.GONE);
                        }
                    }, new rx.functions.Action1<Throwable>() {
                        @Override public void call(Throwable t) {
                            // Every failure is logged remotely, whether or not an alert follows.
                            RemoteLogHub.getInstance().log(ModuleChildActivity.class.getSimpleName(), EventConstants.LogLevel.ERROR, TextBuilders.concatThrowable("Failed to load more data with error: ", t));

                            // If we have data in the adapter, ignore the error
                            if(adapter.getItemCount() == 0) {
                                new ErrorAlert.ErrorAlertBuilder(t)
                                        .build();
                            }
                            // The spinner is hidden on both the success and the failure path,
                            // because it was shown before the request.
                            spinner.setVisibility(View.GONE);
                        }
                    });
        }
    }

  /**
   * A ChainedProcessor with no parent that exposes the screen's items as a TileSection through
   * getState. process returns each ItemMetadata unchanged.
   */
  public class ModuleDataAdapter extends ChainedProcessor {
    public TileSection content;

    public ModuleDataAdapter(List<ContentData> items, String sectionTitle, String moduleId) {
      super(null);
      // The section receives the activity's items list and the module id, and the other
      // constructor arguments are empty strings.
      content = new TileSection("", moduleId, "", items, "");
      // Null when the launch URI had fewer than two path segments.
      content.sectionTitle = sectionTitle;
    }

    @Override
    public ContentSection getState() {
      return content;
    }

    @Override
    public ItemMetadata process(ItemMetadata data) {
      return data;
    }
  }
}
