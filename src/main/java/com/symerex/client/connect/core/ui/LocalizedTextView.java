package com.symerex.client.connect.core.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.content.AppUtils;
import app.content.dictionary.Dictionary;

/**
 * A TextView whose android:text resource is looked up in the client Dictionary, so the server's
 * localized string replaces the built-in one.
 */
public class LocalizedTextView extends AppCompatTextView {

    public LocalizedTextView(Context context) {
        super(context);
    }

    public LocalizedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        localize(attrs);
    }

    public LocalizedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        localize(attrs);
    }

    // -1: the text attribute is missing or not a resource reference, so the text stays as inflated
    private void localize(AttributeSet attrs) {
        if (attrs == null || isInEditMode()) {
            return;
        }
        int textId = AppUtils.getTextResourceId(attrs);
        if (textId != -1) {
            setText(Dictionary.getInstance().getString(textId));
        }
    }
}
