/*
 * Exposes one R.integer value, profile_name_max_length, under the same name.
 */
package app.animation;

import com.quadro.tv.platform.R;

public final class IntegerIds {

    private IntegerIds() {
    }

    public static final int profile_name_max_length = R.integer.profile_name_max_length;
}
