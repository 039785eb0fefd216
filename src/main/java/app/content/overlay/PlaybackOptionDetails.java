package app.content.overlay;

/**
 * Texts and flags of one playback or record option row, as built by PlaybackOptionBinder and
 * RecordOptionBinder and handed to bindDetails. quality is the "HD" label (empty otherwise),
 * badge the status text shown on the row, rating the parental rating.
 */
public class PlaybackOptionDetails {
    public final boolean playable;
    public final boolean purchasable;
    /** Content that needs no purchase counts as subscribed. */
    public final boolean subscribed;
    /** A row that cannot be played here is shown with the home hint. */
    public final boolean inHome;
    public final String title;
    public final String subtitle;
    public final String quality;
    /** Accessibility description of the whole row. */
    public final String contentDescription;
    public final String channelName;
    public final String network;
    public final String badge;
    public final String rating;
    public final String id;
    /** Formatted start time, when the binder knows one. */
    public String startTime;

    public PlaybackOptionDetails(boolean playable, boolean purchasable, String title, String subtitle,
            String accessibilityText, String channelName, String badge, String rating, String id) {
        this.playable = playable;
        this.purchasable = purchasable;
        this.subscribed = !purchasable;
        this.inHome = playable;
        this.title = title;
        this.subtitle = subtitle;
        this.quality = accessibilityText;
        this.contentDescription = accessibilityText;
        this.channelName = channelName;
        this.network = channelName;
        this.badge = badge;
        this.rating = rating;
        this.id = id;
    }
}
