/*
 * Leanback presenter for a loading spinner item. Each holder inflates the lazy-spinner layout.
 * Binding an EmptyHolder while spinnerHeight is positive gives the spinner that height and centres
 * it in its RelativeLayout. Any other item, or a height of zero or less, keeps the layout's own
 * sizing, and unbinding does nothing.
 */
package app.tv.presenters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.animation.LayoutIds;
import app.animation.ViewIds;
import app.tv.cards.EmptyHolder;

import androidx.leanback.widget.Presenter;

public class LazySpinnerPresenter extends Presenter
{
    /**
     * Pixel height forced on the spinner. Zero or less turns the resize off.
     */
    public int spinnerHeight;

    public LazySpinnerPresenter(final int spinnerHeight) {
        this.spinnerHeight = spinnerHeight;
    }

    @Override
    public Presenter.ViewHolder onCreateViewHolder(final ViewGroup viewGroup) {
        return new Presenter.ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(LayoutIds.tv_lazy_spinner, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(final Presenter.ViewHolder viewHolder, final Object item) {
        if (this.spinnerHeight > 0 && item instanceof EmptyHolder) {
            final View spinnerView = viewHolder.view.findViewById(ViewIds.spinner_lazy);
            final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)spinnerView.getLayoutParams();
            layoutParams.height = this.spinnerHeight;
            // 13 is RelativeLayout.CENTER_IN_PARENT and -1 is RelativeLayout.TRUE, so the resized
            // spinner stays centred.
            layoutParams.addRule(13, -1);
            layoutParams.addRule(17);
            // The params must be set again for the new height and rules to take effect.
            spinnerView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onUnbindViewHolder(final Presenter.ViewHolder viewHolder) {
    }
}
