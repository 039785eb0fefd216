/*
 * Loads font files from the assets "fonts/" folder once per name and applies them to views from a
 * styled attribute.
 */
package app.image;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.symerex.client.connect.core.log.event.EventConstants;

import app.analytics.RemoteLogHub;
import app.track.model.StringUtils;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class FontCache {

    public static final String TAG = FontCache.class.getSimpleName();

    //Typefaces loaded from assets, kept by font name
    public static final Map<String, SoftReference<Typeface>> cache = new HashMap<>();

    public static Typeface loadTypeface(Context context, String fontName) {
        // Loads run under the map's lock, one at a time. Soft references may be cleared under
        // memory pressure, and the font is then created again and the entry replaced. Example:
        // "Title.ttf" loads from "fonts/Title.ttf".
        synchronized (cache) {
            if (cache.get(fontName) != null) {
                SoftReference<Typeface> t = cache.get(fontName);
                if (t.get() != null) {
                    return t.get();
                }
            }

            Typeface typeface =
                    Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName);
            cache.put(fontName, new SoftReference<Typeface>(typeface));
            return typeface;
        }
    }

    public static void applyTypeface(View view, Context ctx, AttributeSet attrs, int[] styleable, int style) {
        // An empty font name leaves the view unchanged; a failed load is logged, not thrown. The
        // TypedArray is recycled after either outcome.
        TypedArray a = ctx.obtainStyledAttributes(attrs, styleable);
        String fontName = a.getString(style);
        if (!StringUtils.isEmpty(fontName)) {
            try {
                Typeface typeface = loadTypeface(ctx, fontName);

                if (view instanceof TextView) {
                    ((TextView) view).setTypeface(typeface);
                } else if (view instanceof Button) {
                    ((Button) view).setTypeface(typeface);
                }
            } catch (Exception e) {
                RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.ERROR, "Could not get typeface: " + fontName, new Object[]{e});
            }
        }
        a.recycle();

    }
}
