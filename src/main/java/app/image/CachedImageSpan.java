/*
 * Image span that can draw its drawable centred vertically in the line and keep it weakly cached
 * between draws.
 */
package app.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import java.lang.ref.WeakReference;

public class CachedImageSpan extends ImageSpan {

    public int mode;
    public WeakReference<Drawable> cachedDrawable;

    public CachedImageSpan(Context context, int resourceId, int mode) {
        super(context, resourceId);
        this.mode = mode;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        switch(mode) {
            default:
                super.draw(canvas, text, start, end, x, top, y, bottom, paint);
                break;
            // Example: top 0, bottom 40, intrinsic height 20 gives a y offset of 20 - 10 = 10. The
            // weak reference lets the drawable be collected, and it is then fetched again from
            // getDrawable.
            case -12:
                Drawable b = (cachedDrawable != null ) ? cachedDrawable.get() : null;

                if (b == null) {
                    b = getDrawable();
                    cachedDrawable = new WeakReference<>(b);
                }
                canvas.save();
                canvas.translate(x, ((top + bottom) / 2) - b.getIntrinsicHeight() / 2);
                b.draw(canvas);
                canvas.restore();
                break;
        }
    }
}
