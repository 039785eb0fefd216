/*
 * Shows a list of Vid items in a RecyclerView, one row per item with its display name. Tapping a
 * row hands that item to the listener given at construction. The adapter keeps the list reference
 * it was given, so changes made to that list reach the screen only when the RecyclerView rebinds.
 */
package app.client.platform.core.landing.vids;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quadro.tv.platform.R;
import com.symerex.client.rest.data.Vid;

import java.util.List;

/**
 * Lists the VIDs by display name; a click reports the VID to the listener.
 */
public class VidAdapter extends RecyclerView.Adapter<VidAdapter.VidViewHolder> {

    public interface OnVidSelectedListener {
        void onVidSelected(Vid vid);
    }

    public final List<Vid> vids;
    public final OnVidSelectedListener listener;

    public VidAdapter(List<Vid> vids, OnVidSelectedListener listener) {
        this.vids = vids;
        this.listener = listener;
    }

    @Override
    public VidViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself. The parent is still
        // passed so the row's layout params are applied.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vid_list_item, parent, false);
        return new VidViewHolder(view);
    }

    @Override
    public void onBindViewHolder(VidViewHolder holder, int position) {
        final Vid vid = vids.get(position);
        holder.name.setText(vid.display_name);
        // A new listener is set on every bind, so a recycled row reports the item now at its
        // position and not the one it showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onVidSelected(vid);
            }
        });
    }

    @Override
    public int getItemCount() {
        return vids.size();
    }

    public static class VidViewHolder extends RecyclerView.ViewHolder {
        public final TextView name;

        public VidViewHolder(View itemView) {
            super(itemView);
            // The name view is found once per holder, so each bind reuses it instead of searching
            // the view tree again.
            name = itemView.findViewById(R.id.txt_vid_name);
        }
    }
}
