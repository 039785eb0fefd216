/*
 * Exposes one R.attr value, colorAccent, under the same name.
 */
package app.base;

import com.quadro.tv.platform.R;

public final class AttrIds {

    private AttrIds() {
    }

    public static final int colorAccent = R.attr.colorAccent;
}
