/*
 * Configures the Dailymotion web view when it is run on the player's handler. It enables
 * JavaScript and playback without a user gesture, tags the user agent, and installs a client that
 * catches "dmevent" URLs so player events reach DailymotionPlayer instead of being loaded as
 * pages. It reads player.webView, so it must run after createPlayer has inflated the view.
 */
package app.playback.resolution.dailymotion;

import android.net.Uri;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class EmbedPlayerSetup implements Runnable {
    public EmbedPlayerSetup(final DailymotionPlayer pDailymotionPlayer) {
        this.player = pDailymotionPlayer;
    }

    public final DailymotionPlayer player;

    @Override
    public void run() {

        WebSettings settings = player.webView.getSettings();
        settings.setJavaScriptEnabled(true);

        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setUserAgentString(settings.getUserAgentString() + "; DailymotionEmbedSDK 1.0");

        // Lets the play command sent on apiready start the video without a tap.
        settings.setMediaPlaybackRequiresUserGesture(false);

        player.webView.setWebChromeClient(new WebChromeClient());

        // Player events arrive as "dmevent" URLs and are handled here instead of being loaded.
        player.webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri url2 = Uri.parse(url);
                if (url2.getScheme().equals("dmevent")) {
                    String eventName = url2.getQueryParameter("event");
                    // apiready is answered with a play command; every other event goes to
                    // handlePlayerEvent.
                    if (eventName.equals("apiready")) {
                        DailymotionPlayer.sendPlayerCommand(player, "play");
                    } else {
                        DailymotionPlayer.handlePlayerEvent(player, eventName, url2);
                    }
                    // Returning true keeps the WebView from navigating to the event URL.
                    return true;
                }
                // URLs with any other scheme get the default handling.
                return super.shouldOverrideUrlLoading(view, url);
            }

        });
    }
}
