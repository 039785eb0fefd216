package app.content;

/**
 * Holds a single enabled flag.
 */
public class Toggle {

    /**
     * Starts false, and nothing in this class changes it.
     */
    public boolean enabled = false;

}
