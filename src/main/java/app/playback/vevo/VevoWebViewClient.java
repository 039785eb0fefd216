package app.playback.vevo;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.playback.resolution.PlayerBase;

import static app.util.TextBuilders.newBuilderOf;

public class VevoWebViewClient extends WebViewClient {
    public final VevoPlayback playback;

    public VevoWebViewClient(VevoPlayback vevoPlayback) {
        this.playback = vevoPlayback;
    }

    // Keeps the WebView on the player page by blocking all navigation
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return true;
    }

    // Once the player page has loaded, ask it to load the video
    @Override
    public void onPageFinished(WebView view, String url) {
        // Only an exact match of the configured player URL triggers loadVideo. Any other page
        // finishing, or the same page under a different URL string, does nothing.
        if (url.equals(PlayerBase.defaultConfig.getVevoPlayerUrl())) {
            // The key, site section and video id are inserted between single quotes as string
            // arguments to the page's loadVideo function.
            playback.webView.loadUrl(newBuilderOf("javascript:loadVideo('")
                    .append(PlayerBase.defaultConfig.getVevoPartnerKey())
                    .append("', '").append(PlayerBase.defaultConfig.getVevoSiteSection())
                    .append("', '").append(playback.playableParams.getMediaId()).append("');")
                    .toString());
        }
    }

}
