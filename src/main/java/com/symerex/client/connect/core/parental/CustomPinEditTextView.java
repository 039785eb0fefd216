/*
 * Shows a PIN field as a row of digit cells, backed by one hidden EditText that actually receives
 * the input. The constructor reads styled attributes and adds the cells as children 0 to digits-1.
 * It adds the EditText last, at index digits, and wires it to a PinTextWatcher and a
 * PinCellFocusListener that are both given this view. onMeasure and onLayout size the row from
 * digitWidth, digitSpacing and digitElevation and squeeze the EditText into a one-pixel strip, so
 * that child order must stay fixed. populateKeypad and showKeyboard offer an on-screen keypad or
 * the system keyboard for input.
 */
package com.symerex.client.connect.core.parental;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Editable;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import app.animation.LayoutIds;
import app.animation.ViewIds;
import app.client.base.ui.core.ArrayIds;
import app.base.AttrIds;
import app.base.ResIds;
import app.base.StyleableAttrs;
import app.parental.NumericKeyListener;
import app.parental.PinKeypad;
import app.parental2.PinCellFocusListener;
import app.parental2.PinTextWatcher;

/**
 * This class encapsulates a custom control which is used for pin entry.
 */
public class CustomPinEditTextView extends ViewGroup {
    /**
     * Sets the number of cells and the maximum text length, defaulting to 4, and is also the child
     * index of the EditText.
     */
    public int digits;
    public int inputType;
    public boolean focusable;
    public boolean focusableInTouchMode;
    public int accentType;

    public int digitWidth;
    public int digitHeight;
    public int digitSpacing;
    public int digitTextSize;
    public int accentWidth;
    public int digitElevation;
    public int digitBackground;
    public int digitTextColor;
    public int accentColor;
    /**
     * Stays "*" unless the mask attribute is given.
     */
    public String mask = "*";
    /**
     * When false, every cell draws its accent bar; when true, only selected cells do.
     */
    public boolean accentRequiresFocus;

    public OnFocusChangeListener onFocusChangeListener;
    public OnPinEnteredListener onPinEnteredListener;
    public EditText editText;
    public int cursorPosition;

    public CustomPinEditTextView(Context context) {
        this(context, null);
    }

    public CustomPinEditTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public CustomPinEditTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // With a null attrs, as the one-argument constructor passes, each read below returns its
        // default.
        TypedArray a = getContext().obtainStyledAttributes(attrs, StyleableAttrs.CustomPinEditTextView);
        digits = a.getInt(StyleableAttrs.CustomPinEditTextView_numDigits, 4);
        inputType = a.getInt(StyleableAttrs.CustomPinEditTextView_pinInputType, EditorInfo.TYPE_CLASS_NUMBER);
        focusable = a.getBoolean(StyleableAttrs.CustomPinEditTextView_focusable, false);
        focusableInTouchMode = a.getBoolean(StyleableAttrs.CustomPinEditTextView_focusableInTouchMode, false);
        accentType = a.getInt(StyleableAttrs.CustomPinEditTextView_accentType, 0);

        DisplayMetrics metrics = getResources().getDisplayMetrics();

        // Default sizes are given in dp and converted to whole pixels. At density 2.0, for
        // example, 50dp gives 100px and 20dp gives 40px; the cast truncates any fraction.
        digitWidth = a.getDimensionPixelSize(StyleableAttrs.CustomPinEditTextView_digitWidth,  (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, metrics));
        digitHeight = a.getDimensionPixelSize(StyleableAttrs.CustomPinEditTextView_digitHeight,  (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, metrics));
        digitSpacing = a.getDimensionPixelSize(StyleableAttrs.CustomPinEditTextView_digitSpacing, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, metrics));
        // The default uses SP so it follows the user's font scale. It is stored in pixels and
        // later applied with COMPLEX_UNIT_PX, so it is not scaled twice.
        digitTextSize = a.getDimensionPixelSize(StyleableAttrs.CustomPinEditTextView_digitTextSize, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, metrics));
        accentWidth = a.getDimensionPixelSize(StyleableAttrs.CustomPinEditTextView_accentWidth, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, metrics));
        digitElevation = a.getDimensionPixelSize(StyleableAttrs.CustomPinEditTextView_digitElevation, 0);

        Resources.Theme theme = getContext().getTheme();
        TypedValue typedValue = new TypedValue();
        // The fallback background is the theme's windowBackground resource id.
        theme.resolveAttribute(android.R.attr.windowBackground, typedValue, true);
        digitBackground = a.getResourceId(StyleableAttrs.CustomPinEditTextView_digitBackground, typedValue.resourceId);

        typedValue = new TypedValue();

        theme.resolveAttribute(android.R.attr.textColorPrimary, typedValue, true);
        // If the theme attribute resolves to a resource, the colour is loaded from it; otherwise
        // typedValue.data already holds the literal colour.
        digitTextColor = a.getColor(StyleableAttrs.CustomPinEditTextView_digitTextColor,
                typedValue.resourceId > 0 ? getResources().getColor(typedValue.resourceId) : typedValue.data);

        typedValue = new TypedValue();
        theme.resolveAttribute(AttrIds.colorAccent, typedValue, true);
        accentColor = a.getColor(StyleableAttrs.CustomPinEditTextView_pinAccentColor,
                typedValue.resourceId > 0 ? getResources().getColor(typedValue.resourceId) : typedValue.data);

        // This local variable shadows the field, hence the explicit this.mask below.
        String mask = a.getString(StyleableAttrs.CustomPinEditTextView_mask);
        if (mask != null) {
            this.mask = mask;
        }

        accentRequiresFocus = a.getBoolean(StyleableAttrs.CustomPinEditTextView_accentRequiresFocus, true);

        // Must come after every read from the TypedArray, since a recycled array can't be used
        // again.
        a.recycle();
        // Cells are added before the EditText, so they occupy child indices 0 to digits-1, which
        // onLayout relies on.
        for (int i = 0; i < digits; i++) {
                DigitView v = new DigitView(getContext());
                v.setWidth(digitWidth);
                v.setHeight(digitHeight);
                v.setBackgroundResource(digitBackground);
                v.setTextColor(digitTextColor);
                v.setTextSize(TypedValue.COMPLEX_UNIT_PX, digitTextSize);
                v.setGravity(Gravity.CENTER);
                v.setElevation(digitElevation);

                addView(v);
        }

        editText = new EditText(this.getContext());
        editText.setId(ResIds.pin_edit_text);
        // Transparent text and background plus a hidden cursor leave the EditText holding the
        // input while only the cells are visible.
        editText.setBackgroundColor(this.getResources().getColor(android.R.color.transparent));
        editText.setTextColor(this.getResources().getColor(android.R.color.transparent));
        editText.setCursorVisible(false);
        // Caps typed input at digits characters; setText truncates on its own as well.
        editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(digits) });
        editText.setInputType(inputType);
        editText.setFocusable(focusable);
        editText.setFocusableInTouchMode(focusableInTouchMode);
        editText.setOnFocusChangeListener(new PinCellFocusListener(this));
        editText.addTextChangedListener(new PinTextWatcher(this));
        editText.requestFocus();

        // Added last, so getChildAt(digits) in onLayout finds it.
        addView(editText);

    }

    public int getAccentColor() {
        return accentColor;
    }

    public int getAccentType() {
        return accentType;
    }

    public int getAccentWidth() {
        return accentWidth;
    }

    public int getDigitBackground() {
        return digitBackground;
    }

    public int getDigitElevation() {
        return digitElevation;
    }

    public int getDigitHeight() {
        return digitHeight;
    }

    public int getDigitSpacing() {
        return digitSpacing;
    }

    public int getDigitTextColor() {
        return digitTextColor;
    }

    public int getDigitTextSize() {
        return digitTextSize;
    }

    public int getDigitWidth() {
        return digitWidth;
    }

    public int getDigits() {
        return digits;
    }

    public int getInputType() {
        return inputType;
    }

    public String getMask() {
        return mask;
    }

    /**
      * {@inheritDoc}.
     */
    @Override
    public OnFocusChangeListener getOnFocusChangeListener() {
        // The listener lives only in this field, because the setOnFocusChangeListener override
        // doesn't call super; only code that reads this getter runs it.
        return onFocusChangeListener;
    }

    public OnPinEnteredListener getOnPinEnteredListener() {
        return onPinEnteredListener;
    }

    public Editable getText() {
        // Returns the live Editable of the hidden EditText, so changes made through it change the
        // PIN itself.
        return editText.getText();
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // Each cell's left edge is i*(digitWidth+digitSpacing)+paddingLeft+digitElevation. With
        // width 100, spacing 40, padding 0 and elevation 4, the cells start at 4, 144, 284 and
        // 424.
        for (int i = 0; i < digits; i++) {
            View view = getChildAt(i);
            final int spacing = i > 0 ? digitSpacing * i : 0;
            int left = digitWidth * i + spacing + getPaddingLeft() + digitElevation;
            // Cells move down by half the elevation; for an elevation of 4 the top edge is
            // paddingTop+2.
            int top = getPaddingTop() + digitElevation / 2;
            int right = left + digitWidth;
            int bottom = top + digitHeight;

            view.layout(left, top, right, bottom);
        }

        //EditText mirror
        View view = getChildAt(digits);
        // The EditText gets a one-pixel-wide, full-height strip at the left edge, so it stays laid
        // out and can keep focus while barely taking any space.
        view.layout(0, 0, 1, getMeasuredHeight());
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With 4 digits of 100px and spacing 40, cellWidth is 400+120=520; with elevation 4 and no
        // padding, the view measures 528 by 108.
        int cellWidth = digitWidth * digits + (digits - 1) * digitSpacing;
        int width = cellWidth + getPaddingLeft() + getPaddingRight() + digitElevation * 2;
        int height = digitHeight + getPaddingTop() + getPaddingBottom() + digitElevation * 2;

        // The incoming specs are ignored, so the view always reports its own computed size
        // whatever the parent allows.
        setMeasuredDimension(width, height);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(getMeasuredHeight(), View.MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            // The measured sizes of the children don't decide where they are placed: onLayout sets
            // every child's bounds directly.
            view.measure(cellWidth, heightSpec);
        }
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        // This is not a scrolling container, so children show their pressed state at once instead
        // of after a delay.
        return false;
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener onFocusChangeListener) {
        this.onFocusChangeListener = onFocusChangeListener;
    }

    public void setOnPinEnteredListener(OnPinEnteredListener onPinEnteredListener) {
        this.onPinEnteredListener = onPinEnteredListener;
    }

    public void setText(CharSequence text) {
        // Extra characters are cut to digits: with 4 digits, "123456" becomes "1234". A null text
        // throws at length().
        editText.setText(text.length() > digits ? text.subSequence(0, digits) : text);
    }

    /**
     * Builds the on-screen keypad into the pin_view_keys_container of containerView: one key per
     * entry of pin_view_input_keys_array, each read out by its own label.
     */
    public void populateKeypad(View containerView) {
        // PinKeypad, built from containerView and this view, supplies the inflater, the shared
        // click listener and the keys container used below.
        PinKeypad pinKeypad = new PinKeypad(containerView, this);
        String[] keyList = getResources().getStringArray(ArrayIds.pin_view_input_keys_array);
        for (String key : keyList) {
            View layout = pinKeypad.inflater.inflate(LayoutIds.number_key_layout, null, false);
            LinearLayout layoutChild = layout.findViewById(ViewIds.pin_view_input_layout);
            Button keyButton = layout.findViewById(ViewIds.pin_view_input_btn);
            // The key's string serves as text, tag and content description alike. Every key shares
            // pinKeypad's click listener but gets its own NumericKeyListener.
            keyButton.setText(key);
            keyButton.setTag(key);
            keyButton.setContentDescription(key);
            keyButton.setOnClickListener(pinKeypad.clickListener);
            keyButton.setOnKeyListener(new NumericKeyListener(pinKeypad));
            pinKeypad.keysContainer.addView(layoutChild);
        }
        // Focus goes to the keys container only once all keys have been added.
        pinKeypad.keysContainer.requestFocus();
    }

    public void showKeyboard() {
        // The soft keyboard is requested 200 ms later on this view's message queue, so the request
        // runs on the UI thread.
        this.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(editText, 0);
            }
        }, 200);

    }

    /**
     * An inner class, so each cell reads accentColor, accentWidth and accentRequiresFocus from the
     * enclosing view; the constructor sets those fields before creating any cell.
     */
    public class DigitView extends AppCompatTextView {

        public Paint accentPaint;

        public DigitView(Context context) {
            super(context, null, 0);

            accentPaint = new Paint();
            accentPaint.setStyle(Paint.Style.FILL);
            // The colour is copied into the Paint once, so later changes to accentColor don't
            // reach cells that already exist.
            accentPaint.setColor(accentColor);
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            // Draws a bar accentWidth tall along the bottom edge: with height 100 and accentWidth
            // 6, it spans y 94 to 100 across the full width.
            if (isSelected() || !accentRequiresFocus){
                canvas.drawRect(0, getHeight() - accentWidth, getWidth(), getHeight(), accentPaint);
            }
        }
    }

    /**
     * Callback type stored by setOnPinEnteredListener and returned by its getter; it receives the
     * PIN as a String.
     */
    public interface OnPinEnteredListener {
        void onPinEntered(String pin);
    }
}
