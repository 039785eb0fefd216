package app.localnow.session.model;

/**
 * The session details sent back to LocalNow: host and session id from the server, the device
 * fields filled in locally.
 */
public class SessionDetails {
  /** The host serving the session. */
  public String host = "";
  /** The id of the session on that host. */
  public String sessionId = "";
  /** The device model, as AppManager reports it. */
  public String deviceModel = "";
  /** The short device model, as AppUtils reports it. */
  public String model = "";
  /** The platform name, e.g. "android". */
  public String platform = "";
  /** The android ID of the current device. */
  public String deviceId = "";
}
