package app.shared.client.connect.core;

import com.quadro.tv.platform.R;

public final class CoreStrings {

    private CoreStrings() {
    }

    public static final int ok = R.string.ok;
    public static final int startover_expired_message = R.string.startover_expired_message;
    public static final int startover_expired_title = R.string.startover_expired_title;
}
