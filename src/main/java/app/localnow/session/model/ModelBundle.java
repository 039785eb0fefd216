package app.localnow.session.model;

/** A simple container for the channel metadata and host response models. */
public class ModelBundle {
  /** The details of the content channel. */
  public ChannelMetadata channel = new ChannelMetadata();
  /** The details of the host servers. */
  public HostResponse host = new HostResponse();
}
