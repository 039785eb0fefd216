/*
 * Mirrors string resource ids from the platform R class; Resources.getString resolves each to text
 * for the current locale.
 */
package app.base;

import com.quadro.tv.platform.R;

public final class StringResources {

    private StringResources() {
    }

    public static final int episodes_text = R.string.episodes_text;
    public static final int movies = R.string.movies;
    public static final int search_channels = R.string.search_channels;
    public static final int tv = R.string.tv;
    public static final int upcoming = R.string.upcoming;
}
