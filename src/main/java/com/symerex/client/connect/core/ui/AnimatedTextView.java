package com.symerex.client.connect.core.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import androidx.appcompat.widget.AppCompatTextView;

import app.base.ColorRes;
import app.base.IntegerResources;
import app.base.ScaleResources;
import app.base.StyleableAttrs;
import app.content.AppUtils;
import app.content.dictionary.Dictionary;

/**
 * Animated {@link android.widget.TextView AppCompatTextView} with various enhancements for product use.
 * Supports focus listeners for easily scaling the text an amount defined in XML resources.  To use
 * scaling functionality, must set the animationGravity and animationScale parameters in the
 * declaration of the AnimatedTextView.  These not only specify the scale amount, but configure
 * a pivot point to scale about.
 */
public class AnimatedTextView extends AppCompatTextView
{

    /**
     * Tracks whether the focus animation has been started.
     */
    public boolean focusAnimating;

    /**
     * Scale-in animation, loaded once in {@link #initAttributes(AttributeSet)}.
     */
    public Animation focusAnimation;

    /**
     * Scale-out animation, loaded once in {@link #initAttributes(AttributeSet)}.
     */
    public Animation unfocusAnimation;

    /**
     * These hold resolved color values, not resource IDs.
     */
    public int focusedColor;
    public int pressedColor;
    public int normalColor;
    public int disabledColor;
    /**
     * Once true, setupColors leaves the colors unchanged. Only setFixedColors sets it, and nothing
     * here clears it.
     */
    public boolean colorsLocked;
    /**
     * Zero means unset, so a color value of 0 cannot be used as the unfocused override.
     */
    public int unFocusedTextColor;
    /**
     * When true, focused and pressed use the selected colors while normal uses the non-selected
     * color, whatever selection is passed in.
     */
    public boolean selectedState;
    /**
     * When false, setSelected does nothing, including the calls made from touch and click.
     */
    public boolean selectable = true;

    /**
     * Constructor.
     *
     * @param context Reference to activity view is built on.
     */
    public AnimatedTextView(Context context)
    {
        super(context);
        initAttributes(null);
    }

    /**
     * Constructor.
     *
     * @param context Reference to activity view is built on.
     * @param attrs   Required attribute set defined in the XML resource.
     */
    public AnimatedTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initAttributes(attrs);
    }

    /**
     * Constructor.
     *
     * @param context  Reference to activity view is built on.
     * @param attrs    Optional attribute set defined in the XML resource.
     * @param defStyle Optional value from resources referencing a style resource to apply.
     */
    public AnimatedTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initAttributes(attrs);
    }

    /**
     * Picks the color set for the current selection. disabledColor is refreshed each time unless
     * the colors are locked.
     */
    private void setupColors(boolean isSelected)
    {
        if (colorsLocked)
        {
            return;
        }

        if (selectedState)
        {
            focusedColor = resolveColor(ColorRes.selected_text_color_focused_state);
            pressedColor = resolveColor(ColorRes.selected_text_color_pressed_state);
            normalColor = resolveColor(ColorRes.non_selected_text_color_normal_state);
        }
        else if (isSelected)
        {
            focusedColor = resolveColor(ColorRes.selected_text_color_focused_state);
            pressedColor = resolveColor(ColorRes.selected_text_color_pressed_state);
            normalColor = resolveColor(ColorRes.selected_text_color_normal_state);
        }
        else
        {
            focusedColor = resolveColor(ColorRes.non_selected_text_color_focused_state);
            pressedColor = resolveColor(ColorRes.non_selected_text_color_pressed_state);
            normalColor = resolveColor(ColorRes.non_selected_text_color_normal_state);
        }
        disabledColor = resolveColor(ColorRes.disabled_text_color_normal_state);
    }

    /**
     * Locks first so that later setSelected calls keep these colors. disabledColor is left as it
     * was.
     */
    public void setFixedColors(int focusedColorId, int pressedColorId, int normalColorId)
    {
        colorsLocked = true;
        selectedState = false; // don't use the selected state colors
        focusedColor = AppUtils.getColorCompat(getContext(), focusedColorId);
        pressedColor = AppUtils.getColorCompat(getContext(), pressedColorId);
        normalColor = AppUtils.getColorCompat(getContext(), normalColorId);
        setTextColor(normalColor);
    }

    public void setUnFocusedTextColor(int color)
    {
        unFocusedTextColor = color;
    }

    public final void initAttributes(AttributeSet attrs)
    {
        // Colors are resolved before the attributes are read, using the selection state at
        // construction.
        setupColors(isSelected());

        TypedValue outValue = new TypedValue();
        // The default scale comes from the scale_normal resource, following references, and
        // applies when no attribute overrides it.
        getResources().getValue(ScaleResources.scale_normal, outValue, true);
        float scale = outValue.getFloat();

        // Pivot point defaults to center.
        float pivot = 50.0f;
        int animationDuration = getResources().getInteger(IntegerResources.default_text_animation_duration);
        Context context = getContext();

        if (null != context && null != attrs)
        {
            TypedArray a = context.obtainStyledAttributes(attrs,
                    StyleableAttrs.AnimationAttributes);

            // Pivot point between 0 and 100.
            pivot = a.getInt(StyleableAttrs.AnimationAttributes_animationGravity, 50);
            // Amount to scale in.
            scale = a.getFloat(StyleableAttrs.AnimationAttributes_animationScale, outValue.getFloat());
            animationDuration = a.getInt(StyleableAttrs.AnimationAttributes_animationDuration, animationDuration);

            // The typed array is recycled once all its values have been read and is not used after
            // this.
            a.recycle();

            int textResourceId = AppUtils.getTextResourceId(attrs);
            // If text was set from resources, look it up in the dictionary.
            if (-1 != textResourceId)
            {
                // Pull language-specific string from Dictionary.
                String text = Dictionary.getInstance().getString(textResourceId);
                setText(text);
            }
        }

        // Create an animation with specified duration loaded above.
        focusAnimation = new ScaleAnimation(
                1.0f, scale,
                1.0f, scale,
                Animation.RELATIVE_TO_SELF, pivot / 100.0f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        // This reverses focusAnimation, going from scale back to 1.0 with the same pivot.
        unfocusAnimation = new ScaleAnimation(
                scale, 1.0f,
                scale, 1.0f,
                Animation.RELATIVE_TO_SELF, pivot / 100.0f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        focusAnimation.setDuration(animationDuration);
        unfocusAnimation.setDuration(animationDuration);

        // Round out the transformation to retain the scale after animation ends.
        focusAnimation.setFillAfter(true);
        focusAnimation.setFillEnabled(true);

        unfocusAnimation.setFillAfter(true);
        unfocusAnimation.setFillEnabled(true);

    }

    /**
     * Animates the text and updates its color when focus changes.
     *
     * @param gainFocus           Flag denoting a focus gain or loss in this view.
     * @param direction           Direction of focus change.
     * @param previouslyFocusRect The rect of the view focused prior to this change.
     */
    @Override
    public void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusRect)
    {
        super.onFocusChanged(gainFocus, direction, previouslyFocusRect);

        if (gainFocus)
        {
            focusAnimating = true;
            startAnimation(focusAnimation);
            setTextColor(focusedColor);
        }
        else
        {
            // The text only shrinks if the focus animation ran. Otherwise only the color changes.
            if (focusAnimating)
            {
                startAnimation(unfocusAnimation);
                focusAnimating = false;
            }
            // A non-zero unfocused color replaces normalColor.
            setTextColor(normalColor);
            if (unFocusedTextColor != 0)
            {
                setTextColor(unFocusedTextColor);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motion)
    {
        // Only the first touch down selects the view. Later events go straight to the superclass.
        if (motion.getAction() == MotionEvent.ACTION_DOWN)
        {
            // "Select" the item so color changes to signal the action has been received.
            setSelected(true);
        }
        return super.onTouchEvent(motion);
    }

    @Override
    public boolean performClick()
    {
        // "Select" the item so color changes to signal the action has been received.
        setSelected(true);
        return super.performClick();
    }

    @Override
    public void setEnabled(boolean enabled)
    {
    	super.setEnabled(enabled);
    	
        // Enabling the view again does not reset the color here. It changes at the next focus or
        // selection change.
        if (!enabled)
        {
            setTextColor(disabledColor);
        }
    }

    public void setSelectable(boolean selectable)
    {
        this.selectable = selectable;
    }

    @Override
    public void setSelected(boolean selected)
    {
        if (!selectable)
        {
            return;
        }
        super.setSelected(selected);
        setupColors(selected);
        // Clears any scale and resets focusAnimating, so a following focus loss does not play the
        // shrink. The pressed color is applied whether selecting or deselecting.
        clearAnimation();
        focusAnimating = false;
        setTextColor(pressedColor);
    }

    public int resolveColor(int colorId)
    {
        return AppUtils.getColorCompat(getContext(), colorId);
    }
}
