/*
 * Presents catch-up channel rows. Each row is a right-to-left grid of programs, with a channel
 * logo, an optional channel number, a separator, a fade overlay and an inline content container.
 * On bind, the holder watches the row loader's adapter, so the whole row is hidden and made
 * unfocusable while the row has no programs. The holder also reports item selection to an optional
 * listener. Unbind removes both the adapter observer and the selection listener before the
 * superclass clears the row.
 */
package app.epg.catchup;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.BaseGridView;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.symerex.client.connect.core.featureflags.FeatureFlags;
import com.symerex.client.connect.core.inline.SimpleInlineContainer;
import com.symerex.client.rest.data.ImageData;

import app.animation.DimenIds;
import app.animation.DimenIds2;
import app.animation.LayoutIds;
import app.animation.ViewIds;
import app.content.ImageLoader;
import app.content.util.ContentUtils;

import java.util.ArrayList;

import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.RowPresenter;

public class CatchupRowPresenter extends ListRowPresenter {

    /**
     * Optional listener that receives the selected item position and its row; while it is null,
     * selection only updates the fade overlay.
     */
    public rx.functions.Action2<Integer, ChannelRow> rows;

    @Override
    public RowPresenter.ViewHolder createRowViewHolder(ViewGroup parent) {
        // The standard list row is built inside the custom layout's inner container, and the
        // wrapping holder reuses the same grid view.
        ViewGroup container = (ViewGroup) LayoutInflater.from(parent.getContext())
                .inflate(LayoutIds.tv_catchup_row, parent, false);
        ViewGroup rowContainer = (ViewGroup) container.findViewById(ViewIds.list_row_presenter_container);
        ListRowPresenter.ViewHolder viewHolder = (ListRowPresenter.ViewHolder) super.createRowViewHolder(rowContainer);
        rowContainer.addView(viewHolder.view);

        return new CatchupViewHolder(container, viewHolder, this);
    }

    @Override
    public int getRecycledPoolSize(Presenter item) {
        // Keeps up to 5 recycled views for each presenter type.
        return 5;
    }

    public final void updateVisibility(ChannelRow row, CatchupViewHolder holder) {
        // Driven by the loader's adapter, which later loads can fill, so this also runs from the
        // holder's data observer.
        boolean hasContent = row.loader.adapter.size() > 0;
        // GONE rather than INVISIBLE, so an empty row takes no space in the list.
        int visibility = hasContent ? View.VISIBLE : View.GONE;
        holder.container.setVisibility(visibility);
        holder.thumbView.setVisibility(visibility);
        holder.indexText.setVisibility(visibility);
        holder.separatorView.setVisibility(visibility);
        holder.view.setVisibility(visibility);

        // Empty rows can't take focus.
        holder.view.setFocusable(hasContent);
    }

    @Override
    public void onBindRowViewHolder(RowPresenter.ViewHolder viewHolder, Object item) {
        super.onBindRowViewHolder(viewHolder, item);

        CatchupViewHolder holder = (CatchupViewHolder) viewHolder;
        ChannelRow row = (ChannelRow) item;

        ImageLoader loader = new ImageLoader(holder.thumbView);
        loader.setImageData(new ImageData(
                row.channel.thumbnailId,
                row.channel.thumbnailFormats,
                "thumbnail"
        ));
        loader.setSizeRes(DimenIds2.epg_channel_logo_width, DimenIds2.epg_channel_logo_height);
        loader.load();

        // When the flag is off, the channel number text is not set by this method.
        if (FeatureFlags.getShowChannelNumbers()) {
            String channelNumberText = ContentUtils.formatChannelNumber(row.channel);
            holder.indexText.setText(channelNumberText);
        }

        updateVisibility(row, holder);
        // The observer keeps visibility in step as programs arrive after binding;
        // onUnbindRowViewHolder removes it.
        row.loader.adapter.registerObserver(holder.rowObserver);
        holder.getGridView().addOnChildViewHolderSelectedListener(holder.scrollListener);
    }

    @Override
    public void onUnbindRowViewHolder(RowPresenter.ViewHolder viewHolder) {
        CatchupViewHolder holder = (CatchupViewHolder) viewHolder;
        ((ChannelRow) holder.getRow()).loader.adapter.unregisterObserver(holder.rowObserver);

        // Remove the selection listener from the row's grid
        BaseGridView gridView = holder.getGridView();
        gridView.removeOnChildViewHolderSelectedListener(holder.scrollListener);

        super.onUnbindRowViewHolder(viewHolder);
    }

    public class CatchupViewHolder extends ListRowPresenter.ViewHolder {

        // Data presenters
        public final ViewGroup container;
        public final SimpleDraweeView thumbView;
        public final TextView indexText;
        public final View fadeOverlay;
        public final View separatorView;
        /**
         * Re-evaluates row visibility whenever the bound row's program adapter changes.
         */
        public final ObjectAdapter.DataObserver rowObserver =
                new ObjectAdapter.DataObserver() {
                    @Override
                    public void onChanged() {
                        updateVisibility((ChannelRow) getRow(), CatchupViewHolder.this);
                    }
                };
        public final OnChildViewHolderSelectedListener scrollListener = new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(RecyclerView rv, RecyclerView.ViewHolder vh, int position, int dy) {
                rx.functions.Action2<Integer, ChannelRow> rowsListener = CatchupRowPresenter.this.rows;
                if (rowsListener != null) {
                    rowsListener.call(position, (ChannelRow) getRow());
                }
                // The overlay is shown from the third item on: position 1 hides it and position 2
                // shows it.
                fadeOverlay.setVisibility(position >= 2 ? View.VISIBLE : View.GONE);
            }
        };
        public SimpleInlineContainer inlineContainer;

        /**
         * The superclass gets the inner row's grid view, so the grid methods of both holders work
         * on one grid.
         */
        public CatchupViewHolder(View container, ListRowPresenter.ViewHolder viewHolder, ListRowPresenter presenter) {
            super(container, viewHolder.getGridView(), presenter);
            // The programs grid is laid out right to left.
            getGridView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

            this.container = (ViewGroup) container.findViewById(ViewIds.list_row_presenter_container);
            this.thumbView = (SimpleDraweeView) container.findViewById(ViewIds.channel_thumb);
            this.indexText = (TextView) container.findViewById(ViewIds.channel_index);
            this.fadeOverlay = container.findViewById(ViewIds.fade_overlay);
            this.separatorView = container.findViewById(ViewIds.separator);

            inlineContainer = new SimpleInlineContainer(container.getContext());
            ViewGroup injectionContainer = (ViewGroup) container.findViewById(ViewIds.inline_injection_container);
            injectionContainer.addView(inlineContainer.getView());
            // The inline container is placed in its injection slot with a negative top margin
            // taken from a catch-up dimension.
            inlineContainer.setNegativeTopMargin(DimenIds.tv_inline_negative_top_padding_catchup);
        }
    }
}
