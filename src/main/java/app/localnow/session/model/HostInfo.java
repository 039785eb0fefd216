package app.localnow.session.model;

/** A wrapper to hold a pair of fields in the host metadata response's info JSON object. */
public class HostInfo {
  /** The host name. */
  public String name = "";
  /** The host URL. */
  public String url = "";
}
