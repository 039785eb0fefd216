/*
 * Text view that sets its font when it is built: the single-argument constructor picks a
 * medium-weight font file, using the italic variant when the current typeface is italic. The
 * attribute constructors apply the font named in the layout and may replace the text with a
 * localized string.
 */
package com.symerex.client.connect.core.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import app.base.StyleableAttrs;
import app.content.AppUtils;
import app.content.dictionary.Dictionary;
import app.image.FontCache;

public class TextViewEx extends LocalizedTextView {
    public TextViewEx(Context context) {
        super(context);
        // Font loading is skipped in the layout editor preview, which has no runtime assets or
        // cache.
        if (!this.isInEditMode()) {
            Typeface medium = this.getTypeface() != null && this.getTypeface().isItalic() ? FontCache.loadTypeface(getContext(), "Roboto-MediumItalic.ttf") : FontCache.loadTypeface(getContext(), "Roboto-Medium.ttf");
            this.setTypeface(medium);
        }

    }

    private void applyTextResource(AttributeSet attrs) {
        if (attrs != null) {
            // A result of -1 means the layout gave no text resource; any other id is resolved
            // through Dictionary, and that text replaces what the layout set.
            int textId = AppUtils.getTextResourceId(attrs);
            if (textId != -1) {
                String text = Dictionary.getInstance().getString(textId);
                this.setText(text);
            }
        }

    }

    public TextViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        FontCache.applyTypeface(this, context, attrs, StyleableAttrs.CustomFont, StyleableAttrs.CustomFont_typeFace);
        this.applyTextResource(attrs);
    }

    public TextViewEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        FontCache.applyTypeface(this, context, attrs, StyleableAttrs.CustomFont, StyleableAttrs.CustomFont_typeFace);
        this.applyTextResource(attrs);
    }
}
