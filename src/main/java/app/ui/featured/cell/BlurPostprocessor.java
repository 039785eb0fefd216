/*
 * Blurs a decoded image and shows the result in a separate image view. process scales the bitmap
 * down and blurs that copy with RenderScript's intrinsic blur. It then releases the RenderScript
 * context and sets the result on the target on the main thread at 60% opacity.
 */
package app.ui.featured.cell;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.widget.ImageView;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.Single;

import com.facebook.imagepipeline.request.BasePostprocessor;

public class BlurPostprocessor extends BasePostprocessor {
    public final ImageView target;
    public final Context context;

    public BlurPostprocessor(PresenterHolder presenter, ImageView target, Context context) {
        this.target = target;
        this.context = context;
    }

    @Override
    public void process(Bitmap bitmap) {
        // The pipeline's own bitmap is never changed; the blur reaches only the target view. With
        // no target, nothing is computed or posted.
        if (target != null) {
            final float BITMAP_SCALE = 0.4F;
            final float BLUR_RADIUS = 7.5F;
            Context context = this.context;

            // Example: a 1000x500 bitmap becomes 400x200 before blurring, so the fixed 7.5 radius
            // covers a larger share of the image.
            int width = Math.round(bitmap.getWidth() * BITMAP_SCALE);
            int height = Math.round(bitmap.getHeight() * BITMAP_SCALE);

            Bitmap inputBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
            Bitmap outputBitmap = Bitmap.createBitmap(inputBitmap);

            RenderScript rs = RenderScript.create(context);

            // U8_4 means four 8-bit channels per pixel, which matches ARGB_8888 bitmaps.
            ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

            Allocation tmpIn = Allocation.createFromBitmap(rs, inputBitmap);
            Allocation tmpOut = Allocation.createFromBitmap(rs, outputBitmap);

            // ScriptIntrinsicBlur accepts radii above 0 and up to 25.
            blur.setRadius(BLUR_RADIUS);
            blur.setInput(tmpIn);
            blur.forEach(tmpOut);

            tmpOut.copyTo(outputBitmap);
            inputBitmap.recycle();
            rs.destroy();
            // Hands the blurred bitmap to the image view on the main thread.
            Single.just(outputBitmap)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1() {
                        @Override
                        public void call(Object o) {
                            Bitmap blurred = (Bitmap) o;
                            target.setImageBitmap(blurred);
                            target.setAlpha(0.6f);
                        }
                    });
        }
    }
}
