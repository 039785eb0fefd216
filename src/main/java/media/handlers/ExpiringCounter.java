package media.handlers;

import java.util.Date;

public final class ExpiringCounter {
    public String name;
    // Length of the active window in seconds
    public double seconds;
    public int limit;
    // Set back to zero on every reset
    public int count;
    // Timestamp (ms) that marks the end of the active window
    public long expiresAt;
    public boolean expired;
    public final void refreshExpiry()
    {
        // The window ends one millisecond before now plus the length. For seconds 1.5 that is now
        // + 1499.
        this.expiresAt = new Date().getTime() + (long) (this.seconds * 1000) - 1;
    }
    public void reset()
    {
        this.count = 0;
        long now = new Date().getTime();
        this.refreshExpiry();
    }
    public ExpiringCounter(String name, double seconds, int limit)
    {
        this.seconds = seconds;
        this.name = name;
        this.expired = false;
        this.limit = limit;
        // Runs after seconds is assigned, because refreshExpiry reads it.
        this.reset();
    }
}
