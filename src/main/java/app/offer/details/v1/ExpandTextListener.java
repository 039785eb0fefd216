/*
 * Collapses an offer description after its first layout when it runs past the line limit, and
 * makes the learn-more button expand it again. It has to run as a global layout listener because a
 * TextView reports its line count only after its text is laid out.
 */
package app.offer.details.v1;

import android.view.View;
import android.view.ViewTreeObserver;

import com.symerex.client.connect.core.AppManager;

public class ExpandTextListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final OfferDetailsViewHolder holder;
    public final OfferDetailsAdapter adapter;

    /**
     * Makes the collapse check run only once. Later layout passes, including the one caused by
     * expanding, skip it.
     */
    public boolean laidOut;

    public ExpandTextListener(OfferDetailsAdapter adapter, OfferDetailsViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onGlobalLayout() {
        // On the first layout, collapse long descriptions (more than 4 lines on tablets, 3 on phones)
        if (!laidOut) {
            int lineCount = holder.descriptionView.getLineCount();
            if (lineCount > (AppManager.isTablet() ? 4 : 3)) {
                adapter.setExpanded(holder, false);
                holder.learnMoreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        adapter.setExpanded(holder, true);
                        // The holder also records the expanded state, alongside the adapter call.
                        holder.expanded = true;
                    }
                });
            }
        }

        laidOut = true;
    }
}
