package app.localnow.session.model;

/** The well known state piece of a session; used to build the heartbeat call. */
public class SessionState {
  /** The android ID associated with the current device. */
  public String sessionId = "";
  /** Flagged as true or false, depending what part of the session life cycle we're in. */
  public Boolean active = false;
}
