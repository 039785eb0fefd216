/*
 * Renders plain string headings in a list. Each heading is aligned with the gravity given at
 * construction and labelled for accessibility as a heading.
 */
package app.ui.rowlist;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.symerex.client.connect.core.AppManager;
import com.quadro.tv.platform.R;

import app.content.dictionary.Dictionary;
import app.content.model.ChainedProcessor;
import app.di.AppComponent;
import app.module.child.BasePresenter;
import app.track.model.StringUtils;
import app.util.TextBuilders;

public class TextSectionPresenter extends BasePresenter<String, TextSectionPresenter.TextSectionHolder> {
    /**
     * Gravity is fixed per presenter, so every holder it binds is aligned the same way.
     */
    public final int gravity;

    public TextSectionPresenter(int gravity) {
        this.gravity = gravity;
    }

    @Override
    public void bindViewHolder(String item, TextSectionHolder cell, Activity activity, ChainedProcessor trackingContext) {
        cell.label.setText(item);
        // The label must sit in a LinearLayout, because its layout params are cast to that type.
        // Setting them back makes the new gravity take effect.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) cell.label.getLayoutParams();
        layoutParams.gravity = gravity;
        cell.label.setLayoutParams(layoutParams);
        // The heading text comes from the client dictionary, reached by casting the app component,
        // which must be the REST client component.
        Dictionary dictionary = ((AppComponent.RestClientComponent) AppManager.component).getClientDictionary();
        // The content description joins the item with the localized heading text.
        cell.label.setContentDescription(StringUtils.join(new CharSequence[]{item, dictionary.getText(R.string.accessibility_heading)}));
        // Only START gravity gets the left inset. That call also sets top, right and bottom
        // padding to zero; other gravities keep the layout's padding.
        if (gravity == Gravity.START) {
            cell.label.setPadding(activity.getResources().getDimensionPixelSize(R.dimen.details_padding_left_right), 0, 0, 0);
        }
    }

    @Override
    public TextSectionHolder createViewHolder(ViewGroup parent) {
        // Each holder inflates its own section cell layout under the given parent.
        View view = TextBuilders.inflateLayout(parent, R.layout.activity_network_details_section_cell, parent, false);
        return new TextSectionHolder(view);
    }

    public static class TextSectionHolder extends RecyclerView.ViewHolder {
        public TextView label;

        public TextSectionHolder(View itemView) {
            super(itemView);
            label = (TextView) itemView.findViewById(R.id.cell_txt_title);
        }
    }
}
