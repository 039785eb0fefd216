/*
 * Base for module presenters that bind one content section into a tile holder. bindViewHolder
 * casts the raw item and holder to the type parameters, wraps the section, the holder's adapter
 * position and the parent processor in an ItemContext, and passes all of them to the subclass's
 * bindItems. bindHeader is separate from that path: it fills the section title and a see-all
 * control, which appears only where canShowSeeAll allows. Clicking see-all records analytics and
 * navigation state in the shared RemoteLogHub singleton, then builds or completes a launch intent
 * and starts the child module screen for a result.
 */
package ui.module.tile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.log.event.browse.DetailPageSelectionEvent;
import com.symerex.client.connect.core.log.event.payload.ContentInfo;
import com.symerex.client.connect.core.log.event.payload.NavigationInfo;
import com.quadro.tv.platform.R;

import app.track.model.StringUtils;
import app.base.AppStrings;
import app.aggregator.tiles2.AggregatorTileRepository;
import app.analytics.RemoteLogHub;
import app.content.dictionary.Dictionary;
import app.deeplink2.ActivityLauncher;
import app.deeplink2.DeepLinkUrls;
import app.di.AppComponent;
import app.content.model.ChainedProcessor;
import app.content.model.ItemMetadata;
import d.a.a.a.b.tiles.ContentSection;
import d.a.a.a.b.analytics.Analytics;
import app.module.child.ModuleChildActivity;
import app.module.child.ModulePresenter;
import app.module.child.PresenterDefaults;

public abstract class ModuleBinder<M extends ContentSection, T extends TileViewHolder> implements ModulePresenter {

  public abstract void bindItems(M object, T holder, Activity activity, ItemContext context);

  public void bindHeader(final M section, final T holder, final Activity ctx) {
    // Either view lookup may be null when the layout lacks that id, so each view is checked before
    // use.
    final TextView view = holder.getTitleView2();
    // The dictionary comes from the app-wide component, cast to the REST client component type.
    Dictionary dictionary = ((AppComponent.RestClientComponent) AppManager.component).getClientDictionary();
    if (view != null) {
      if (StringUtils.isNotEmpty(section.tileListName)) {
        view.setText(section.tileListName);
        // With a name present, visibility follows hasMore rather than the name; for example, a
        // named section with hasMore false hides its title.
        view.setVisibility(section.hasMore ? View.VISIBLE : View.GONE);
        view.setContentDescription(section.tileListName + " " + dictionary.getString(R.string.accessibility_heading));
      } else {
        // INVISIBLE, unlike GONE, keeps the title's space in the layout.
        view.setVisibility(View.INVISIBLE);
      }
    }

    View seeAllView = holder.getSeeAllView();
    if (seeAllView != null) {
      if (canShowSeeAll(ctx.getApplicationContext(), section)) {
        // Shown only once the section has loaded; before that it is GONE and takes no space.
        seeAllView.setVisibility(section.loaded ? View.VISIBLE : View.GONE);
        seeAllView.setContentDescription(dictionary.getString(R.string.see_more_title) + " " + section.tileListName);
        seeAllView.setOnClickListener(v -> {
          // The position is read at click time, so it reflects where the holder sits now rather
          // than where it was bound.
          int position = holder.getAdapterPosition();
          // section.data.get(0) requires the section to hold at least one item when see-all is
          // clicked.
          Analytics.initAnalyticsEventDetailed("", "", position, "", "", section.data.get(0), section.tileListName, "",
              section.templateId, section.sectionId, String.valueOf(position), "");
          RemoteLogHub logHub = RemoteLogHub.getInstance();
          String message = new StringBuilder("Module_ID:  Template_ID: ").append(section.templateId)
              .append(" Datalist_ID: ").append(section.sectionId)
              .append(" Module_Position: ").append(position)
              .append(" Item_Position: ").toString();
          logHub.log("b", EventConstants.LogLevel.DEBUG, message, new Object[0]);
          Analytics.trackDetailPageSelected();
          // Navigation info is reset first so that fields from an earlier selection do not
          // survive; the fields set after it describe this click.
          RemoteLogHub.getInstance().navigationInfo.resetNavigationInfo();
          RemoteLogHub.getInstance().navigationInfo.SelectedIndex = String.valueOf(position);
          RemoteLogHub.getInstance().navigationInfo.TileType = NavigationInfo.getTileType(section.data.get(0));
          RemoteLogHub.getInstance().navigationInfo.TileName = section.tileListName;
          RemoteLogHub.getInstance().navigationInfo.TemplateID = section.templateId;
          RemoteLogHub.getInstance().navigationInfo.DatalistID = section.sectionId;
          RemoteLogHub.getInstance().contentInfo.ReferrerCategory = ContentInfo.ReferrerCategoryType.FEATURE_PAGE.mValue;
          RemoteLogHub.getInstance().contentInfo.ReferrerModuleID = section.sectionId;
          RemoteLogHub.getInstance().contentInfo.ReferrerModulePosition = String.valueOf(position);
          RemoteLogHub hub = RemoteLogHub.getInstance();
          // The selection event is posted only after all the log hub fields above are filled.
          hub.eventBus.events.onNext(new DetailPageSelectionEvent());
          Intent intent = section.launchIntent;
          // A section without its own launch intent gets a new one carrying its ids, its source
          // query and a child-module path built from the section title.
          if (intent == null) {
            intent = new Intent();
            intent.putExtra("module_id", section.id);
            intent.putExtra("module_section_id", section.sectionId);
            intent.putExtra("fullSearchQuery", section.sourceQuery);
            String sectionTitle = section.sectionTitle;
            String moduleActivityPath = DeepLinkUrls.pathWithOptionalParam(DeepLinkUrls.getStringById(AppStrings.path_module_child), sectionTitle);
            intent.putExtra("moduleActivityPath", moduleActivityPath);
          }
          // The title and template extras are added only when absent, so values already in a
          // provided intent take priority. A provided intent is changed in place and keeps these
          // extras on later clicks.
          if (intent.getStringExtra(ModuleChildActivity.TITLE_EXTRA) == null) {
            intent.putExtra(ModuleChildActivity.TITLE_EXTRA, section.title);
          }

          if (intent.getStringExtra("moduleItemTemplate") == null) {
            intent.putExtra("moduleItemTemplate", section.templateId);
          }
          // Only when there is neither a source query nor a data-source id are the section's own
          // items stored in the shared repository for the child module.
          if (StringUtils.isEmpty(section.sourceQuery) && intent.getStringExtra(ModuleChildActivity.DATA_SOURCE_ID_EXTRA) == null) {
            AggregatorTileRepository.setChildModuleData(section.data);
          }
          // The path is read from the intent, so a provided launch intent without this extra gives
          // a null path.
          String path = intent.getStringExtra("moduleActivityPath");
          // 67108864 is Intent.FLAG_ACTIVITY_CLEAR_TOP
          ActivityLauncher.startUriForResult(ctx, path, new int[]{67108864}, 0, intent);
        });
      } else {
        seeAllView.setVisibility(View.GONE);
      }
    }
  }

  @Override
  public void attachViewHolder(RecyclerView.ViewHolder holder) {
  }

  @Override
  public void detachViewHolder(RecyclerView.ViewHolder holder) {
  }

  /**
   * Both this default and the span count default defer to PresenterDefaults with this presenter.
   */
  @Override
  public boolean hasSavedState() {
    return PresenterDefaults.defaultHasSavedState(this);
  }

  @Override
  public int getSpanCount() {
    return PresenterDefaults.defaultSpanCount(this);
  }

  @Override
  public void bindViewHolder(Object section, RecyclerView.ViewHolder holder, Activity context, ChainedProcessor parent) {
    // The generic casts are unchecked: at runtime only the bounds ContentSection and
    // TileViewHolder are checked, so a wrong concrete type fails later, inside bindItems. The
    // position is captured at bind time.
    bindItems((M) section, (T) holder, context, new ItemContext((M) section, ((T) holder).getAdapterPosition(), parent));
  }

  public abstract boolean canShowSeeAll(Context context, M section);

  /**
   * Links one bound section into the parent processor chain, and getState exposes that section. As
   * an inner class, each instance also holds a reference to its enclosing binder.
   */
  public class ItemContext extends ChainedProcessor {
    public ContentSection item;
    public int position;

    @Override
    public ContentSection getState() {
      return item;
    }

    public ItemContext(ContentSection item, int position, ChainedProcessor parent) {
      super(parent);
      this.item = item;
      this.position = position;
    }

    @Override
    public ItemMetadata process(ItemMetadata meta) {
      meta.label = item.templateId;
      meta.imageUrl = item.sectionId;
      meta.rank = position;
      return meta;
    }
  }
}
