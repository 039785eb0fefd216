/*
 * Supplies the player WebView with default WebChromeClient behavior and adds no overrides.
 */
package app.playback.vevo;

import android.webkit.WebChromeClient;

public class VevoChromeClient extends WebChromeClient {

    public VevoChromeClient(VevoPlayback playback) {
    }
}
