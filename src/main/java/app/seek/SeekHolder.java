/*
 * Holds a MobiVisualSeek so it can serve as a CallbackSeekLoader.SeekHost.
 */
package app.seek;

import com.symerex.visualseek.MobiVisualSeek;

public class SeekHolder implements CallbackSeekLoader.SeekHost {
    public final MobiVisualSeek seek;

    public SeekHolder(MobiVisualSeek seek) {
        this.seek = seek;
    }
}
