package app.localnow.session.model;

/** A wrapper to hold three fields in the LocalNow/Weatherscan channel metadata response's JSON object. */
public class ChannelMetadata {
  /** The ID that we can match to our channels. */
  public String channelId = "";
  /** Channel name. */
  public String channelName = "";
  /** The location of the logo associated with the channel. */
  public String logoUrl = "";
}
