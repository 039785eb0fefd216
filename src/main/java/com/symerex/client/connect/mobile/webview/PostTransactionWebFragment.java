package com.symerex.client.connect.mobile.webview;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.symerex.client.connect.core.log.event.EventConstants;

import app.analytics.RemoteLogHub;
import app.offers.PurchaseManager;
import app.statemachine.StateGraph;
import app.track.model.StringUtils;

/**
 * Special WebView Fragment used for loading URL's after a transaction occurs.
 */

public class PostTransactionWebFragment extends WebFragment {

    public static final String TAG2 = PostTransactionWebFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Replacing the client set by BaseWebFragment stops its back/forward enabling and
        // progress-bar hiding for this fragment. ProgressWebChromeClient still updates the bar's
        // value.
        webView.setWebViewClient(new PostTransactionWebViewClient());

        return view;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // The transition runs after super.onDestroy on every destroy, whether the flow ended in an
        // error, a redirect or neither.
        PurchaseManager.getInstance().machine.transition("accountCreation~idle");
    }


    /**
     * Finishes the activity only if the fragment is still attached and the activity is not already
     * finishing, so calls from both the error path and the redirect path cannot finish it twice.
     */
    public static void finishIfAttached(PostTransactionWebFragment postTransactionWebFragment) {
        if (postTransactionWebFragment.getActivity() != null && !postTransactionWebFragment.getActivity().isFinishing()) {
            postTransactionWebFragment.getActivity().finish();
        }
    }

    /**
     * WebViewClient that finishes the activity on load errors and on the redirect URL.
     */

    public class PostTransactionWebViewClient extends WebViewClient {
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            RemoteLogHub.getInstance().log(TAG2, EventConstants.LogLevel.DEBUG, "onReceivedError", new Object[]{description});
            super.onReceivedError(view, errorCode, description, failingUrl);

            // The description is stored on the machine before the activity is finished.
            PurchaseManager.getInstance().machine.setData("errorMessage", description);
            finishIfAttached(PostTransactionWebFragment.this);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            RemoteLogHub.getInstance().log(TAG2, EventConstants.LogLevel.DEBUG, "Loading URL: " + url, new Object[0]);

            // if the webView redirects to a custom url http://redirect , we finish the activity
            if (StringUtils.hasText(url) && url.startsWith("http://redirect")) {
                StateGraph purchaseFlow = PurchaseManager.getInstance();

                // This stays null if the parameter is absent or parsing throws, and null is still
                // written to the machine.
                String partnerAccountId = null;

                try {
                    partnerAccountId = (Uri.parse(url)).getQueryParameter("partner_account_id");
                }
                catch (Exception ex){
                    RemoteLogHub.getInstance().log(TAG2, EventConstants.LogLevel.ERROR, ex.getMessage(), new Object[0]);
                }

                purchaseFlow.machine.setData("partnerAccountId", partnerAccountId);
                finishIfAttached(PostTransactionWebFragment.this);
            }
            // Every URL, including the redirect, gets the default WebViewClient handling, so the
            // WebView may still go on to load it while the activity finishes.
            return super.shouldOverrideUrlLoading(view, url);
        }
    }


}
