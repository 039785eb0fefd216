package app.eas.alert;

import java.io.File;

/**
 * Class represents alert sound (pair title + file).
 *
 */
public class AlertSound {

    /**
     * Human-readable text description of the sound.
     */
    public final String title;

    /**
     * Wav playback file reference.
     */
    public final File file;

    /**
     * Constructor.
     */
    public AlertSound(String title, File file) {
        // The title becomes the alert text. A null file means no sound is played and the full
        // minimum display time applies.
        this.title = title;
        this.file = file;
    }
}
