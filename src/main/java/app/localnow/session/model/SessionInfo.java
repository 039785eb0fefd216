package app.localnow.session.model;

/** A wrapper to hold a two fields in the start session response's info JSON object. */
public class SessionInfo {
  /** The URL for the stream of the current session. */
  public String url = "";
  /** The interval, in seconds, between heartbeat calls. */
  public int heartbeatIntervalSeconds = 0;
}
