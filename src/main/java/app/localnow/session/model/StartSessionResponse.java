package app.localnow.session.model;

/** A wrapper to hold a pair of fields in the start session response's JSON object. */
public class StartSessionResponse {
  /** The host details for this session. */
  public HostDetails hostInfo = new HostDetails();
  /** The status for the given url, including the URL itself. */
  public SessionInfo info = new SessionInfo();
  /** The session and device details built locally for the playback request. */
  public SessionDetails details = new SessionDetails();
}
