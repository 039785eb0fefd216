package app.localnow.session.model;

/** A wrapper to hold the host and session id pair of a start session response's JSON object. */
public class HostDetails {
  /** The host serving the session. */
  public String host = "";
  /** The id of the session on that host. */
  public String sessionId = "";
}
