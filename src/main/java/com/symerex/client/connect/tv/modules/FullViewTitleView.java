package com.symerex.client.connect.tv.modules;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.leanback.widget.TitleViewAdapter;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;

import app.animation.ViewIds;

/**
 * Title row of the TV full view screens: the title as text (the placeholder) and, for screens
 * that have one, an icon that replaces the text once its image has loaded.
 */
public class FullViewTitleView extends LinearLayout implements TitleViewAdapter.Provider {

    public final TextView placeholder;
    public SimpleDraweeView icon;
    private final ViewAdapter viewAdapter = new ViewAdapter();

    public FullViewTitleView(Context context) {
        this(context, false);
    }

    /**
     * @param withIcon whether the view holds an icon (id title_view_icon). It stays hidden until a
     *                 caller loads an image into it.
     */
    public FullViewTitleView(Context context, boolean withIcon) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        if (withIcon) {
            icon = new SimpleDraweeView(context);
            icon.setId(ViewIds.title_view_icon);
            icon.setVisibility(View.GONE);
            addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        placeholder = new TextView(context);
        placeholder.setSingleLine(true);
        placeholder.setEllipsize(TextUtils.TruncateAt.END);
        addView(placeholder, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public ViewAdapter getViewAdapter() {
        return viewAdapter;
    }

    @Override
    public TitleViewAdapter getTitleViewAdapter() {
        return viewAdapter;
    }

    /**
     * Shows the title as text.
     */
    public void showTitleText(CharSequence title) {
        placeholder.setText(title);
        placeholder.setVisibility(View.VISIBLE);
        if (icon != null) {
            icon.setVisibility(View.GONE);
        }
    }

    /**
     * Listens to the icon image: once it is set, the icon carries the title as its description;
     * if it fails, the title is shown as text instead.
     */
    public class TitleListener extends BaseControllerListener<Object> {
        public final String title;
        public final String contentDescription;

        /**
         * @param contentDescription spoken for the icon; null uses the title.
         */
        public TitleListener(String title, String contentDescription) {
            this.title = title;
            this.contentDescription = contentDescription;
        }

        @Override
        public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
            if (icon != null) {
                icon.setContentDescription(contentDescription != null ? contentDescription : title);
            }
        }

        @Override
        public void onFailure(String id, Throwable throwable) {
            showTitleText(title);
        }
    }

    public class ViewAdapter extends TitleViewAdapter {
        public final FullViewTitleView titleView = FullViewTitleView.this;

        @Override
        public void setTitle(CharSequence title) {
            showTitleText(title);
        }

        @Override
        public CharSequence getTitle() {
            return placeholder.getText();
        }

        /**
         * The full view title has no search affordance.
         */
        @Override
        public View getSearchAffordanceView() {
            return null;
        }
    }
}
