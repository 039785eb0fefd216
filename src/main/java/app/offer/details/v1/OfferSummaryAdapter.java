/*
 * Renders a summary row for an offer: one item per content section, showing a count label for that
 * content type. Tapping an item opens the offer's child screen for that type. `createViewHolder`
 * supplies the container, and `bindViewHolder` rebuilds its children from the section list on
 * every bind. Items are laid out side by side on tablets and stacked otherwise.
 */
package app.offer.details.v1;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.base.AppStrings;
import app.content.model.ChainedProcessor;
import app.deeplink2.ActivityLauncher;
import app.deeplink2.DeepLinkUrls;
import app.module.child.BasePresenter;
import app.util.TextBuilders;

import com.symerex.client.connect.core.AppManager;
import com.quadro.tv.platform.R;

import java.util.List;

public class OfferSummaryAdapter extends BasePresenter<List<ContentSection>, OfferSummaryAdapter.SummaryViewHolder> {

    public static class SummaryViewHolder extends  RecyclerView.ViewHolder{

        public SummaryViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public void bindViewHolder(List<ContentSection> contentSections, SummaryViewHolder viewHolder, Activity activity, ChainedProcessor chainedProcessor) {
        LinearLayout summaryRoot = (LinearLayout)viewHolder.itemView;
        // Holders are reused, so old items are cleared first. Otherwise each rebind would append
        // another set.
        summaryRoot.removeAllViewsInLayout();

        // Each section counts one unit of weight; for example, four sections give a weight sum of
        // 4.
        summaryRoot.setWeightSum(contentSections.size());
        summaryRoot.setOrientation(AppManager.isTablet() ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        for(final ContentSection section: contentSections) {
            LayoutInflater inflater = LayoutInflater.from(activity.getApplicationContext());
            int sectionLayout = R.layout.activity_details_offer_summary_item;
            // Inflating with the parent but not attaching gives the item `LinearLayout` params,
            // which the mobile branch below edits.
            View sectionItem = inflater.inflate(sectionLayout, summaryRoot, false);
            TextView textView = sectionItem.findViewById(R.id.summary_item_title);
            int stringResId;
            // Episodes and any unlisted type fall back to the shows label. A section of 3 movies
            // shows `summary_text_movies` formatted with 3.
            switch(section.sourceType) {
                case MOVIE:
                    stringResId = R.string.summary_text_movies;
                    break;
                case CHANNEL:
                    stringResId = R.string.summary_text_channels;
                    break;
                case CLIP:
                    stringResId = R.string.summary_text_clips;
                    break;
                case SERIES:
                case EPISODE:
                default:
                    stringResId = R.string.summary_text_shows;
            }
            int total = section.items.size();
            textView.setText(activity.getString(stringResId, total));
            if (section.items.size() == 0) {
                // Empty sections are still added but hidden, so they take no space.
                sectionItem.setVisibility(View.GONE);
            }

            sectionItem.setOnClickListener((view) -> {
                // The offer id and type travel as extras. `FLAG_ACTIVITY_CLEAR_TOP` is passed for
                // the child screen, with request code 0.
                int[] flags = new int[] {Intent.FLAG_ACTIVITY_CLEAR_TOP};
                Intent data = new Intent();
                data.putExtra("offer_id", section.offerId);
                data.putExtra("offer_type", section.sourceType);
                ActivityLauncher.startUriForResult(activity, DeepLinkUrls.pathWithOptionalParam(DeepLinkUrls.getStringById(AppStrings.path_offer_child), null), flags, 0, data);
            });

            if (AppManager.isMobile()) {
                ViewGroup.LayoutParams params = sectionItem.getLayoutParams();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                sectionItem.setLayoutParams(params);
            }

            summaryRoot.addView(sectionItem);
        }

    }

    @Override
    public OfferSummaryAdapter.SummaryViewHolder createViewHolder(ViewGroup parent) {
        // The root is cast to `LinearLayout` in `bindViewHolder`, so this layout's root must be a
        // `LinearLayout`.
        View root = TextBuilders.inflateLayout(parent, R.layout.activity_details_offer_summary_section, parent, false);
        return new OfferSummaryAdapter.SummaryViewHolder(root);
    }
}
