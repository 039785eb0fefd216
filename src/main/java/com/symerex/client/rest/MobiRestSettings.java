package com.symerex.client.rest;

@SuppressWarnings("WeakerAccess")
public class MobiRestSettings
{
  public final String mProtocol;
  public final String mHost;
  public final int mPort;
  public final String mCarrierProductVersion;

  /**
   * Creates new MobiRestSettings object.
   * 
   * @param protocol protocol
   * @param host host
   * @param port port
   * @param platform platform
   * @param customer customer
   * @param product product
   */
  public MobiRestSettings(String protocol, String host, int port, String platform, String customer, String product)
  {
    mProtocol = protocol;
    mHost = host;
    mPort = port;
    // Joined with '/': "android", "acme", "tv" gives "android/acme/tv". The three-argument
    // constructor gives "//".
    mCarrierProductVersion = platform + '/' + customer + '/' + product;
  }

  public MobiRestSettings(String protocol, String host, int port)
  {
    this(protocol, host, port, "", "", "");
  }

  /**
   * Returns host.
   * 
   * @return host
   */
  public String getHost()
  {
    return mHost;
  }

  /**
   * Returns port.
   * 
   * @return port
   */
  public int getPort()
  {
    return mPort;
  }

  /**
   * Returns protocol.
   * 
   * @return protocol
   */
  public String getProtocol()
  {
    return mProtocol;
  }

  /**
   * Returns carrier / product / version.
   *
   * @return carrier / product / version
   */
  public String getCarrierProductVersion()
  {
    return mCarrierProductVersion;
  }

  /**
   * Returns boolean if current DEV host.
   *
   * @return boolean
   */
  public Boolean isDevHost()
  {
    // Plain substring match on the host; mHost must not be null.
    return mHost.contains("-dev.ott.streamvendor.example");
  }
}
