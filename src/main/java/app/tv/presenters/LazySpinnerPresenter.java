package app.tv.presenters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.animation.LayoutIds;
import app.animation.ViewIds;
import app.tv.cards.EmptyHolder;

import r.m.s.o0;

public class LazySpinnerPresenter extends o0
{
    public int spinnerHeight;

    public LazySpinnerPresenter(final int spinnerHeight) {
        this.spinnerHeight = spinnerHeight;
    }

    @Override
    public o0.a a(final ViewGroup viewGroup) {
        return new o0.a(LayoutInflater.from(viewGroup.getContext()).inflate(LayoutIds.tv_lazy_spinner, viewGroup, false));
    }

    @Override
    public void a(final o0.a viewHolder, final Object item) {
        if (this.spinnerHeight > 0 && item instanceof EmptyHolder) {
            final View spinnerView = viewHolder.a_5.findViewById(ViewIds.spinner_lazy);
            final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)spinnerView.getLayoutParams();
            layoutParams.height = this.spinnerHeight;
            layoutParams.addRule(13, -1);
            layoutParams.addRule(17);
            spinnerView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void a(final o0.a viewHolder) {
    }
}
