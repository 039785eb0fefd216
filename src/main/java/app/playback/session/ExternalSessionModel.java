package app.playback.session;

import java.util.List;

/**
 * Session model object representing an external playback session.
 */
public class ExternalSessionModel extends PlaybackSessionModel{

    /** List of sku ids of the external content */
    public List<String> skuIds;

    /** Network value for the external content */
    public String network;

    /** Experience id for the external content */
    public String experienceId;

    /** Media id for the external content */
    public String mediaId;

}
