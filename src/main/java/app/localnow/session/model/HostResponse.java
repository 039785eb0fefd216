package app.localnow.session.model;

/** A wrapper to hold a single "field" in the host metadata response's JSON object. */
public class HostResponse {
  /** Overall status of the hosts from LocalNow. */
  public HostInfo info = new HostInfo();
}
