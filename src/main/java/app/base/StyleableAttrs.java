/*
 * Mirrors styleable declarations from the platform R class for custom views that read their XML
 * attributes. Each int[] field is an attribute set to pass to obtainStyledAttributes, and each int
 * named after that set is an index into the TypedArray returned for it.
 */
package app.base;

import com.quadro.tv.platform.R;

public final class StyleableAttrs {

    /**
     * Private: the class holds static values only.
     */
    private StyleableAttrs() {
    }

    /**
     * The array fields hold the same array objects as R, not copies, so writing into one changes
     * R's array too.
     */
    public static final int[] AnimationAttributes = R.styleable.AnimationAttributes;
    public static final int AnimationAttributes_animationDuration = R.styleable.AnimationAttributes_animationDuration;
    public static final int AnimationAttributes_animationGravity = R.styleable.AnimationAttributes_animationGravity;
    public static final int AnimationAttributes_animationScale = R.styleable.AnimationAttributes_animationScale;
    public static final int[] CustomFont = R.styleable.CustomFont;
    public static final int CustomFont_typeFace = R.styleable.CustomFont_typeFace;
    public static final int[] CustomPinEditTextView = R.styleable.CustomPinEditTextView;
    /**
     * CustomPinEditTextView indices are valid only in a TypedArray obtained with the
     * CustomPinEditTextView array; used with another set they address unrelated slots.
     */
    public static final int CustomPinEditTextView_accentRequiresFocus = R.styleable.CustomPinEditTextView_accentRequiresFocus;
    public static final int CustomPinEditTextView_accentType = R.styleable.CustomPinEditTextView_accentType;
    public static final int CustomPinEditTextView_accentWidth = R.styleable.CustomPinEditTextView_accentWidth;
    public static final int CustomPinEditTextView_digitBackground = R.styleable.CustomPinEditTextView_digitBackground;
    public static final int CustomPinEditTextView_digitElevation = R.styleable.CustomPinEditTextView_digitElevation;
    public static final int CustomPinEditTextView_digitHeight = R.styleable.CustomPinEditTextView_digitHeight;
    public static final int CustomPinEditTextView_digitSpacing = R.styleable.CustomPinEditTextView_digitSpacing;
    public static final int CustomPinEditTextView_digitTextColor = R.styleable.CustomPinEditTextView_digitTextColor;
    public static final int CustomPinEditTextView_digitTextSize = R.styleable.CustomPinEditTextView_digitTextSize;
    public static final int CustomPinEditTextView_digitWidth = R.styleable.CustomPinEditTextView_digitWidth;
    public static final int CustomPinEditTextView_focusable = R.styleable.CustomPinEditTextView_focusable;
    public static final int CustomPinEditTextView_focusableInTouchMode = R.styleable.CustomPinEditTextView_focusableInTouchMode;
    /**
     * Each index follows from the set's declared attributes, so adding an attribute to the
     * declaration can shift these values; read them from here rather than writing the numbers out.
     */
    public static final int CustomPinEditTextView_mask = R.styleable.CustomPinEditTextView_mask;
    public static final int CustomPinEditTextView_numDigits = R.styleable.CustomPinEditTextView_numDigits;
    public static final int CustomPinEditTextView_pinAccentColor = R.styleable.CustomPinEditTextView_pinAccentColor;
    public static final int CustomPinEditTextView_pinInputType = R.styleable.CustomPinEditTextView_pinInputType;
}
