/*
 * Concrete web fragment that takes its options directly from the fragment arguments, with a fixed
 * title that setTitle does not change.
 */
package com.symerex.client.connect.mobile.webview;

import android.os.Bundle;

public class WebFragment extends BaseWebFragment {

    public static final String TAG = WebFragment.class.getSimpleName();

    @Override
    public String getTitle() {
        return "Settings/Web Screen";
    }

    @Override
    public void setTitle(final String title) {
    }

    @Override
    public Bundle getWebViewArguments() {
        return getArguments();
    }
}
