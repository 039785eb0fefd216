/*
 * Shows a hint label while its button on a TransitionOverlayLayout has focus, and hides it when
 * focus leaves. The kind picks the label: 0 is replayButtonHint, 1 is localChannelsButtonHint and
 * 2 is filterButtonHint. Any other kind throws a NullPointerException. A label that was never
 * initialized raises Kotlin's uninitialized-property exception.
 */
package com.symerex.client.connect.tv.live;

import android.view.View;
import android.widget.TextView;

import com.symerex.client.connect.tv.live.TransitionOverlayLayout;

public final class OverlayFocusListener implements View.OnFocusChangeListener {
    public final int kind;
    public final Object overlay;

    public OverlayFocusListener(int i, Object obj) {
        this.kind = i;
        this.overlay = obj;
    }

    @Override
    public final void onFocusChange(View view, boolean z) {
        // Visibility starts at 0, which is View.VISIBLE, and becomes 4, which is View.INVISIBLE,
        // when focus is lost. The hidden label therefore keeps its space in the layout: gaining
        // focus sets 0 and losing it sets 4.
        int i = 0;
        if (this.kind != 0) {
            if (this.kind != 1) {
                if (this.kind != 2) {
                    throw null;
                }
                TextView textView = ((TransitionOverlayLayout) this.overlay).filterButtonHint;
                if (textView == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("filterButtonHint");
                    throw null;
                }
                if (!z) {
                    i = 4;
                }
                textView.setVisibility(i);
                return;
            }
            TextView textView = ((TransitionOverlayLayout) this.overlay).localChannelsButtonHint;
            if (textView == null) {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("localChannelsButtonHint");
                throw null;
            }
            if (!z) {
                i = 4;
            }
            textView.setVisibility(i);
            return;
        }
        TextView textView2 = ((TransitionOverlayLayout) this.overlay).replayButtonHint;
        if (textView2 == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("replayButtonHint");
            throw null;
        } else if (!z) {
            i = 4;
        }
        textView2.setVisibility(i);
    }
}
