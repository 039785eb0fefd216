/*
 * Carries a platform caption style together with the inherited text scale, so both travel as one
 * CaptionOptions value.
 */
package app.player;

import android.view.accessibility.CaptioningManager;

import com.symerex.client.mediaengine.CaptionOptions;

public class CaptionStyleOptions extends CaptionOptions {
    public CaptioningManager.CaptionStyle captionStyle;

    public CaptionStyleOptions(CaptioningManager.CaptionStyle captionStyle, float captionTextScale) {
        this.textScale = captionTextScale;
        this.captionStyle = captionStyle;
    }
}
