package d.a.a.a.b.epg;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.quadro.tv.platform.R;

import java.util.List;

/**
 * Programs of one channel row. The list is the block's own program list, so diffs merged into the
 * block show up here; applyDiff only tells the row which range changed. A cell is as wide as the
 * part of its program that lies inside the grid's time range.
 */
public class ProgramRowAdapter extends RecyclerView.Adapter<ProgramRowAdapter.ProgramViewHolder> {
    public final ChannelBlock block;
    public final List<ProgramItem> items;
    public final EpgTimeUtils timeline;
    public final EpgGridView listener;
    public LayoutInflater inflater;

    public static class ProgramViewHolder extends RecyclerView.ViewHolder {
        public ProgramItem item;

        public ProgramViewHolder(View itemView) {
            super(itemView);
        }

        public void setSelected(boolean selected) {
            itemView.setSelected(selected);
        }
    }

    public ProgramRowAdapter(ChannelBlock block, EpgTimeUtils timeline, EpgGridView listener) {
        this.block = block;
        this.items = block.programs;
        this.timeline = timeline;
        this.listener = listener;
    }

    @Override
    public ProgramViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }
        return new ProgramViewHolder(inflater.inflate(R.layout.epg_program_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ProgramViewHolder holder, int position) {
        holder.item = items.get(position);
        long start = Math.max(holder.item.program.start_time, timeline.minTime);
        long end = Math.min(holder.item.program.end_time, timeline.minTime + timeline.totalSpan);
        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        params.width = timeline.toPixels(Math.max(0L, end - start));
        holder.itemView.setLayoutParams(params);
        listener.bindProgram(holder.itemView, holder.item);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The diff's range held itemCount programs before the merge and blockSize after it.
     */
    public void applyDiff(EpgUtils.DataDiff diff) {
        int changed = Math.min(diff.itemCount, diff.blockSize);
        notifyItemRangeChanged(diff.startIndex, changed);
        if (diff.blockSize > diff.itemCount) {
            notifyItemRangeInserted(diff.startIndex + changed, diff.blockSize - diff.itemCount);
        } else if (diff.blockSize < diff.itemCount) {
            notifyItemRangeRemoved(diff.startIndex + changed, diff.itemCount - diff.blockSize);
        }
    }
}
