/*
 * Exposes one value, R.array.shows_image_type_pref, under the same name.
 */
package app.animation;

import com.quadro.tv.platform.R;

public final class ArrayIds {

    private ArrayIds() {
    }

    public static final int shows_image_type_pref = R.array.shows_image_type_pref;
}
