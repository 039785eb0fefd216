/*
 * Fades one edge of a decoded bitmap in place by drawing a gradient rectangle with DST_IN, which
 * scales each covered pixel's alpha by the gradient's alpha. The edge value picks both the
 * gradient and the matching rectangle in two parallel switches, so a new edge case must be added
 * to both.
 */
package app.content;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;

import com.facebook.imagepipeline.request.BasePostprocessor;

/**
 * Fades one edge of the bitmap to transparent over fadeSize pixels:
 * edge 0 left, 1 top, 2 right, any other value bottom.
 */
public class EdgeFadePostprocessor extends BasePostprocessor {


    public int edge;
    /**
     * Width of the faded band in pixels, measured inward from the chosen edge.
     */
    public int fadeSize;

    public EdgeFadePostprocessor(int fadeEdge, int fadeSize) {
        edge = fadeEdge;
        this.fadeSize = fadeSize;
    }

    @Override
    public String getName() {
        return EdgeFadePostprocessor.class.getSimpleName();
    }

    @Override
    public void process(Bitmap source) {
        // The canvas wraps the source bitmap itself, so the fade is written into the pixels Fresco
        // passes in.
        Canvas canvas = new Canvas(source);
        int width = source.getWidth();
        int height = source.getHeight();
        Paint paint = new Paint();
        LinearGradient shader = null;
        switch (edge) {
            default:
                // Bottom: alpha runs from full at height - fadeSize to zero at height. With height
                // 200 and fadeSize 40, a pixel at y 180 keeps about half its alpha.
                shader = new LinearGradient(
                        0,
                        height - fadeSize,
                        0,
                        height,
                        0xffffffff,
                        0x00ffffff,
                        Shader.TileMode.CLAMP);
                break;
            case 2:
                shader = new LinearGradient(
                        width - fadeSize,
                        0,
                        width,
                        0,
                        0xffffffff,
                        0x00ffffff,
                        Shader.TileMode.CLAMP);
                break;
            case 0:
                // Left: the gradient is transparent at x 15 and becomes opaque at x fadeSize.
                // CLAMP keeps the columns left of x 15 fully transparent.
                shader = new LinearGradient(
                        15,
                        0,
                        fadeSize,
                        0,
                        0x00ffffff,
                        0xffffffff,
                        Shader.TileMode.CLAMP);
                break;
            case 1:
                shader = new LinearGradient(
                        0,
                        0,
                        0,
                        fadeSize,
                        0x00ffffff,
                        0xffffffff,
                        Shader.TileMode.CLAMP);
                break;
        }
        paint.setShader(shader);
        // DST_IN keeps the bitmap's colors and multiplies its alpha by the paint's alpha, so the
        // white only supplies the alpha ramp.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        // Each rectangle covers just the gradient's band, leaving the rest of the bitmap
        // untouched.
        switch (edge) {
            default:
                canvas.drawRect(
                        0,
                        height - fadeSize,
                        width,
                        height,
                        paint
                );
                break;
            case 2:
                canvas.drawRect(
                        width - fadeSize,
                        0,
                        width,
                        height,
                        paint
                );
                break;
            case 0:
                canvas.drawRect(
                        0,
                        0,
                        fadeSize,
                        height,
                        paint
                );
                break;
            case 1:
                canvas.drawRect(
                        0,
                        0,
                        width,
                        fadeSize,
                        paint
                );
                break;
        }

    }
}
