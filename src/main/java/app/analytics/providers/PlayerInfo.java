package app.analytics.providers;

/**
 * Holds the player name and an active flag.
 */
public class PlayerInfo {

    public String name;
    public boolean active;

    /**
     * <p>Constructor for PlayerInfo.</p>
     */
    public PlayerInfo() {
        // The name starts empty, not null, and active starts false.
        this.name = "";
        this.active = false;
    }
}
