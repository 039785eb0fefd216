/*
 * Renders a PIN field as a row of fixed-width underlines, drawing one mask character above each
 * filled slot instead of the typed text. applyAttributes, run by the attribute constructors,
 * scales dp sizes to pixels, reads the slot count and line color from android XML attributes,
 * builds the mask string and line paint, and blocks the selection menu. onTextChanged reports the
 * first character and the completed PIN to the PinEntryListener. The setters rebuild the paint or
 * mask string and redraw.
 */
package com.symerex.client.connect.mobile.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;

import app.track.model.StringUtils;

public class PinEntryView extends AppCompatEditText {
    public float stroke2;
    public float dotSpacing = 20;
    public float textBaselineOffset = 16;
    public Paint paint;
    public float strokeWidth = 1;
    @ColorInt
    public int lineColor = Color.GRAY;
    public int pinlength = 4;
    @Nullable
    public String mask = "\u25cf";
    public String maskChars = "\u25cf";
    @Nullable
    public PinEntryListener listener;

    private String getMaskChars() {
        StringBuilder buff = new StringBuilder();
        for (int i = 0; i < pinlength; i++) {
            buff.append(mask);
        }
        return buff.toString();
    }

    @Override
    public void onDraw(Canvas canvas) {
        int availableWidth = getWidth() - getPaddingRight() - getPaddingLeft();
        // Width of each underline is the available width minus the gaps, split evenly; for
        // example, 400 px with 4 slots and 20 px spacing gives (400 - 60) / 4 = 85 px.
        stroke2 = ((availableWidth - dotSpacing * (pinlength - 1)) / pinlength);
        int startX = getPaddingLeft();
        int bottom = getHeight() - getPaddingBottom();
        int textlen = getText().length();

        float[] widths = new float[textlen];
        // Measures the typed characters with the view's own text paint. Only widths[0] is used, to
        // center every mask glyph, and it is read only when at least one character exists.
        getPaint().getTextWidths(getText(), 0, textlen, widths);


        for (int i = 0; i < pinlength; i++) {
            canvas.drawLine(startX, bottom, startX + stroke2, bottom, paint);
            if (getText().length() > i) {
                float middle = startX + stroke2 / 2;
                // Draws the i-th character of maskChars, so maskChars needs at least pinlength
                // characters; getMaskChars provides that when mask is a single character.
                canvas.drawText(maskChars, i, i + 1, middle - widths[0] / 2, bottom - textBaselineOffset, paint);
            }
            startX += stroke2 + dotSpacing;
        }

    }

    @Override
    public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        if (listener != null) {
            // With a pinlength of 1, only onPinStarted fires, since the first branch wins.
            if (text.length() == 1) {
                listener.onPinStarted();
            } else if (text.length() == pinlength) {
                listener.onPinEntered(text.toString());
            }
        }
    }

    public final void applyAttributes(Context context, AttributeSet attrs) {
        float density = context.getResources().getDisplayMetrics().density;
        // Multiplies the current dp values by density, so a second call would scale them again.
        strokeWidth = strokeWidth * density;
        // Removes the default EditText background so only the drawn underlines show.
        setBackgroundResource(0);
        dotSpacing = dotSpacing * density;
        textBaselineOffset = density * textBaselineOffset;
        pinlength = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "maxLength", 4);
        lineColor = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "textColor", Color.GRAY);

        if (StringUtils.isNotEmpty(mask)) {
            maskChars = getMaskChars();
        }
        updatePaint();
        // Returning false from onCreateActionMode keeps the copy/paste selection menu from
        // opening.
        super.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {

            }
        });
    }

    public final void updatePaint() {
        // Copies the view's text paint so the mask glyphs share its size and typeface, then
        // overrides the stroke width and color.
        paint = new Paint(getPaint());
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(lineColor);
    }

    public void setLineColor(@ColorInt int color) {
        lineColor = color;
        updatePaint();
        invalidate();
    }

    public void setMask(String mask) {
        this.mask = mask;
        maskChars = getMaskChars();
        invalidate();
    }

    public void setMaxPinLength(int pinlength) {
        this.pinlength = pinlength;
        // Rebuilds maskChars so drawText still has one character per slot.
        maskChars = getMaskChars();
        invalidate();
    }

    /**
     * Takes focus and opens the soft keyboard for this field.
     */
    public void requestPinFocus() {
        requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void setOnPinEnteredListener(PinEntryListener listener) {
        this.listener = listener;
    }

    /**
     * Skips applyAttributes, so sizes stay unscaled and paint stays null until updatePaint or
     * setLineColor runs.
     */
    public PinEntryView(Context context) {
        super(context);
    }

    public PinEntryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    public PinEntryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(context, attrs);
    }

    public interface PinEntryListener {
        void onPinEntered(String value);

        void onPinStarted();
    }
}
