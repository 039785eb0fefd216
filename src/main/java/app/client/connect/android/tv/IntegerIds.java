/*
 * Mirrors integer resource ids from R; Resources.getInteger returns each configured value, which
 * can differ by device configuration.
 */
package app.client.connect.android.tv;

import com.quadro.tv.platform.R;

public final class IntegerIds {

    private IntegerIds() {
    }

    public static final int tv_splash_height = R.integer.tv_splash_height;
    public static final int tv_splash_polling_interval = R.integer.tv_splash_polling_interval;
    public static final int tv_splash_width = R.integer.tv_splash_width;
}
