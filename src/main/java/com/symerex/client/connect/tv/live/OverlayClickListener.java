/*
 * Handles clicks for a TransitionOverlayLayout owner, with the behaviour picked by kind. Kind 0
 * launches an external channels app from the activity behind the owner's UiFragmentInterface,
 * reading the package name from client config. Kind 1 starts a slide animation on the filters
 * overlay and then asks the owner to show it. Any other kind throws a NullPointerException.
 */
package com.symerex.client.connect.tv.live;

import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.symerex.client.connect.tv.live.TransitionOverlayLayout;

import app.animation.AnimationIds;
import app.animation.UiFlowNavigator;
import app.base.AppServices;
import app.deeplink2.ActivityLauncher;
import app.tv.mainmenu.UiFragmentInterface;

public final class OverlayClickListener implements View.OnClickListener {
    public final int kind;
    public final Object owner;

    @Override
    public final void onClick(View view) {
        int i = this.kind;
        if (i != 0) {
            if (i == 1) {
                LinearLayout linearLayout = ((TransitionOverlayLayout) this.owner).filtersOverlay;
                if (linearLayout == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("filtersOverlay");
                    throw null;
                }
                // The animation is loaded from the owner's context on every click, and it is
                // started before showFiltersOverlay runs.
                linearLayout.startAnimation(AnimationUtils.loadAnimation(((TransitionOverlayLayout) this.owner).getContext(), AnimationIds.tv_filter_slide_left));
                ((TransitionOverlayLayout) this.owner).showFiltersOverlay();
                return;
            }
            throw null;
        } else {
            TransitionOverlayLayout transitionOverlayLayout = (TransitionOverlayLayout) this.owner;
            UiFragmentInterface uiFragmentInterface = transitionOverlayLayout.uiFragmentInterface;
            if (uiFragmentInterface != null) {
                // Casts the interface to UiFlowNavigator to reach its activity, so any other
                // implementation fails here with ClassCastException. The package name is looked up
                // under the config key external_local_channels_app_package_name_tv.
                ActivityLauncher.startExternalChannelApp(((UiFlowNavigator) uiFragmentInterface).activity, AppServices.getClientConfig().getString("external_local_channels_app_package_name_tv"));
            } else {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("uiFragmentInterface");
                throw null;
            }
        }
    }

    public OverlayClickListener(int i, Object obj) {
        this.kind = i;
        this.owner = obj;
    }
}
