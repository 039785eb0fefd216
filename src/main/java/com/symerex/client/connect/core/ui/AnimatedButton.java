package com.symerex.client.connect.core.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import app.base.AnimationResourceIds;
import app.content.AppUtils;
import app.content.dictionary.Dictionary;

/**
 * Implementation of a button that scales in and out when focused / unfocused.
 */
public class AnimatedButton extends Button
{
    /**
     *  Default constructor.
     *
     * @param context Reference to activity view is built on.
     */
    public AnimatedButton(Context context)
    {
        // Every constructor loads the animations. The two that take attrs also apply dictionary
        // text.
        super(context);
        initAnimations(null);
    }

    /**
     * Constructor.
     *
     * @param context Reference to activity view is built on.
     * @param attrs   Attribute set defined in the XML resource.
     */
    public AnimatedButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initAnimations(attrs);
    }

    /**
     * Constructor.
     *
     * @param context  Reference to activity view is built on.
     * @param attrs    Attribute set defined in the XML resource.
     * @param defStyle Value from resources referencing a style resource to apply.
     */
    public AnimatedButton(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initAnimations(attrs);
    }

    /**
     * Applies the animation(s) to the component.
     *
     * @param attrs    Attribute set defined in the XML resource.
     */
    public void initAnimations(AttributeSet attrs)
    {
        // The null checks mean that calling this again keeps the animations already loaded instead
        // of reloading them.
        if (null == scaleUpAnimation)
        {
            // Focused (scaled up)
            scaleUpAnimation = AnimationUtils.loadAnimation(getContext().getApplicationContext(),
                    AnimationResourceIds.scale_up_tv_button_animation);
            // Fill-after keeps the scaled-up size once the animation ends. Without it the button
            // would snap back while still focused.
            scaleUpAnimation.setFillAfter(true);
            scaleUpAnimation.setFillEnabled(true);
        }

        if (null == scaleDownAnimation)
        {
            // Not focused (original size)
            scaleDownAnimation = AnimationUtils.loadAnimation(getContext().getApplicationContext(),
                    AnimationResourceIds.scale_down_tv_button_animation);
            scaleDownAnimation.setFillAfter(true);
            scaleDownAnimation.setFillEnabled(true);
            // Clearing the animation when the scale-down ends drops the retained transform, so the
            // button draws at its plain size again.
            scaleDownAnimation.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationEnd(Animation animation)
                {
                    clearAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                { /* no-op */ }

                @Override
                public void onAnimationStart(Animation animation)
                { /* no-op */ }
            });
        }
        if (null != attrs)
        {
            // A value of -1 means the attributes carry no text resource ID, and the text set by
            // the superclass is kept.
            int textResourceId = AppUtils.getTextResourceId(attrs);
            // If text was set from resources, look it up in the dictionary.
            if (-1 != textResourceId)
            {
                // Pull language-specific string from Dictionary.
                String text = Dictionary.getInstance().getString(textResourceId);
                setText(text);
            }
        }
    }

    @Override
    public void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect)
    {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // An invisible button drops any animation and does nothing else. animating is left as it
        // was, so a later focus loss while visible still scales down.
        boolean visible = getVisibility() == View.VISIBLE;
        if (!visible)
        {
            clearAnimation();
            return;
        }
        if (gainFocus)
        {
            animating = true;
            startAnimation(scaleUpAnimation);
        }
        else if (animating)
        {
            animating = false;
            startAnimation(scaleDownAnimation);
        }
    }

    /**
     * Scale-in animation, loaded once in {@link #initAnimations(AttributeSet)}.
     */
    public Animation scaleUpAnimation;

    /**
     * Scale-out animation, loaded once in {@link #initAnimations(AttributeSet)}.
     */
    public Animation scaleDownAnimation;

    /**
     * Flag set to true while this object is animating, so we know to scale the buttons down
     * after focus leaves this button.
     */
    public boolean animating;
}
