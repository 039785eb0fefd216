package com.symerex.client.connect.tv.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.quadro.tv.platform.R;

/**
 * The TV snack bar: a short-lived prompt holding one button (snack_bar_button). It starts hidden;
 * the owner fills in the button's click listener and shows it.
 */
public class TvSnackBar extends FrameLayout {

    public TvSnackBar(Context context) {
        this(context, null);
    }

    public TvSnackBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.tv_snack_bar, this, true);
        setVisibility(View.GONE);
    }

    /**
     * Hides the bar (the timed dismiss). Focus held by its button goes back to the screen below.
     */
    public void b() {
        if (getVisibility() == View.VISIBLE) {
            clearFocus();
            setVisibility(View.GONE);
        }
    }
}
