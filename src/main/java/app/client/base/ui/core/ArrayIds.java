/*
 * Mirrors the one array resource id this package reads from R.
 */
package app.client.base.ui.core;

import com.quadro.tv.platform.R;

public final class ArrayIds {

    private ArrayIds() {
    }

    public static final int pin_view_input_keys_array = R.array.pin_view_input_keys_array;
}
