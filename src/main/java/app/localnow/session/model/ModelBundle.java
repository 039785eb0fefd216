package app.localnow.session.model;

/** A simple container for the channel metadata and host response models. */
public class ModelBundle {
  /** The details of the content channel. */
  public ChannelMetadata channel = new ChannelMetadata();
  /** The details of the host servers. */
  public HostResponse host = new HostResponse();
  /** The session already started for this experience; null when there is none. */
  public StartSessionResponse session;
}
