/*
 * Base fragment that hosts a configured WebView and takes its launch options from the bundle
 * returned by getWebViewArguments. onCreateView reads the URL, control visibility and
 * action-button settings, and falls back to a query parameter of the activity's intent data when
 * no URL is given. Only http and https URLs are loaded; otherwise a toast reports an invalid URL.
 * NavigationWebViewClient keeps the back and forward buttons and the progress bar's visibility in
 * step with the page, and ProgressWebChromeClient updates the bar's value. onClick routes the
 * navigation buttons to the WebView and the action button to either accepting the EULA or opening
 * an upgrade.
 */
package com.symerex.client.connect.mobile.webview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.ui.ToastHelper;
import com.quadro.tv.platform.R;

import app.content.AppExit;
import app.content.Preferences;
import app.content.dictionary.Dictionary;
import app.di.AppComponent;
import app.landing.BaseTabFragment;

public abstract class BaseWebFragment extends BaseTabFragment implements View.OnClickListener {

    public WebView webView;
    /**
     * This field and the two button fields are assigned only when the arguments bundle is
     * non-null, which is why both web clients null-check them.
     */
    public ProgressBar progressBar;
    public Button backButton;
    public Button forwardButton;
    /**
     * Compared case-insensitively in onClick. Only "Home" and "ForceUpgrade" do anything; an empty
     * or null value makes the action button a no-op.
     */
    public String buttonAction;

    /**
     * WebViewClient implementation for navigation and user interface.
     */
    public class NavigationWebViewClient extends WebViewClient {

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            // History can change on redirects and back/forward moves, not only on page loads, so
            // the button states are refreshed here too.
            super.doUpdateVisitedHistory(view, url, isReload);

            if (backButton != null) {
                backButton.setEnabled(webView.canGoBack());
            }

            if (forwardButton != null) {
                forwardButton.setEnabled(webView.canGoForward());
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            super.onPageFinished(view, url);

            if (progressBar != null) {
                // The bar is shown in onPageStarted and hidden here once the page has finished
                // loading.
                progressBar.setVisibility(View.GONE);
            }

            if (backButton != null) {
                backButton.setEnabled(webView.canGoBack());
            }
            if (forwardButton != null) {
                forwardButton.setEnabled(webView.canGoForward());
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            super.onPageStarted(view, url, favicon);

            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The static hook runs before the default WebViewClient handling.
            handleReceivedError(BaseWebFragment.this, errorCode, description, failingUrl);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    /**
     * WebChromeClient implementation for loading progress.
     */
    public class ProgressWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int progress) {

            if (progressBar != null) {
                // The WebView reports progress from 0 to 100, which matches the setMax(100) in
                // onCreateView.
                progressBar.setProgress(progress);
            }

            super.onProgressChanged(view, progress);
        }
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.webview_btn_back) {
            webView.goBack();
        }
        else if (view.getId() == R.id.webview_btn_fwd) {
            webView.goForward();
        }
        else if (view.getId() == R.id.webview_btn_refresh) {
            webView.reload();
        }
        else if (view.getId() == R.id.webview_btn_Action) {

            if ("Home".equalsIgnoreCase(buttonAction)) {
                // The EULA is marked accepted before the hosting activity is finished.
                Preferences.getInstance().setEulaAccepted(true);
                getActivity().finish();
            }
            else if ("ForceUpgrade".equalsIgnoreCase(buttonAction)) {
                AppExit.getInstance().openUpgrade(getActivity());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_base_web, container, false);
        webView = rootView.findViewById(R.id.webview);
        webView.setWebChromeClient(new ProgressWebChromeClient());
        webView.setWebViewClient(new NavigationWebViewClient());

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setDomStorageEnabled(true);

        // A 1 percent initial scale is raised to the WebView's minimum, so together with the wide
        // viewport the page opens zoomed out.
        webView.setInitialScale(1);

        Activity activity = getActivity();
        Dictionary dictionary = ((AppComponent.RestClientComponent) AppManager.component).getClientDictionary();

        Bundle bundle = getWebViewArguments();
        if (bundle != null) {

            String webViewUrl = bundle.getString("webViewUrl");

            // The boolean options default to false when their keys are missing.
            boolean webviewControlVisibility = bundle.getBoolean("webViewControlVisibility", false);
            boolean buttonActionVisibility = bundle.getBoolean("webViewButtonActionVisibility", false);
            String buttonText = "";
            // buttonAction is reset on every view creation so that a stale action does not carry
            // over; it stays empty unless the action button is enabled.
            buttonAction = "";

            if (buttonActionVisibility) {
                buttonText = bundle.getString("webViewButtonText");
                buttonAction = bundle.getString("webViewButtonAction");
            }

            // With no URL argument, the URL is read from the activity's intent data, from the
            // query parameter named by attributions_link_identifier. In that case the navigation
            // controls are forced on and the action button is forced off.
            if (webViewUrl == null || webViewUrl.isEmpty()) {
                Intent webViewIntent = activity.getIntent();
                Uri url = webViewIntent.getData();
                if (url != null) {
                    webViewUrl = url.getQueryParameter(getString(R.string.attributions_link_identifier));
                }
                webviewControlVisibility = true;
                buttonActionVisibility = false;
            }

            boolean webViewStatus = false;
            // Any URL that is not http or https, including a missing one, is never loaded, and
            // webViewStatus stays false.
            if (URLUtil.isHttpUrl(webViewUrl) || URLUtil.isHttpsUrl(webViewUrl)) {
                webViewStatus = true;
                webView.loadUrl(webViewUrl);
            }

            // The invalid-URL toast is shown only if the fragment already reports itself as
            // visible.
            if (!webViewStatus && isVisible()) {
                dictionary = ((AppComponent.RestClientComponent) AppManager.component).getClientDictionary();
                ToastHelper.showShort(getContext(), dictionary.getText(R.string.toast_webview_not_valid_url));
            }

            Button actionButton = rootView.findViewById(R.id.webview_btn_Action);
            if (buttonActionVisibility) {
                actionButton.setText(buttonText);
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setOnClickListener(this);
            }
            else {
                actionButton.setVisibility(View.GONE);
            }

            RelativeLayout webViewControls = rootView.findViewById(R.id.webview_controls);
            // Controls are hidden only when they are currently visible, and shown whenever they
            // are requested.
            if (!webviewControlVisibility && (webViewControls.getVisibility() == View.VISIBLE)) {
                webViewControls.setVisibility(View.GONE);
            }
            else if (webviewControlVisibility) {
                webViewControls.setVisibility(View.VISIBLE);
            }

            progressBar = rootView.findViewById(R.id.webview_progress);
            progressBar.setMax(100);

            backButton = rootView.findViewById(R.id.webview_btn_back);
            // The initial button states reflect the WebView history at this point. The web clients
            // update them on later navigation.
            backButton.setEnabled(webView.canGoBack());
            backButton.setOnClickListener(this);

            forwardButton = rootView.findViewById(R.id.webview_btn_fwd);
            forwardButton.setEnabled(webView.canGoForward());
            forwardButton.setOnClickListener(this);

            View refreshButton = rootView.findViewById(R.id.webview_btn_refresh);
            refreshButton.setOnClickListener(this);

        }
        else if (activity != null) {
            // With no arguments at all, nothing is loaded, and the invalid-URL toast is shown as
            // long as the fragment is attached to an activity.
            ToastHelper.showShort(activity, dictionary.getText(R.string.toast_webview_not_valid_url));
        }

        return rootView;
    }

    /**
     * Called by NavigationWebViewClient.onReceivedError with the error details. Its body does
     * nothing.
     */
    public static void handleReceivedError(BaseWebFragment baseWebFragment, int errorCode, String description, String failingUrl) {
    }

    /**
     * Subclasses supply the options bundle. Returning null leads to the no-arguments path in
     * onCreateView.
     */
    public abstract Bundle getWebViewArguments();
}
