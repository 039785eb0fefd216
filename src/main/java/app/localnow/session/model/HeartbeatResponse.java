package app.localnow.session.model;

/** A wrapper to hold a single "field" in the heartbeat response's JSON object. */
public class HeartbeatResponse {
  /** The current state of the session. */
  public SessionState session = new SessionState();
}
