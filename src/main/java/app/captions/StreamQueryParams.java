package app.captions;

/**
 * Query values MediaUrlBuilder appends to DAI live stream URLs. The device, operator and app
 * values and biTargets are filled once by the start-up template task; the program values are
 * written for each live stream.
 */
public class StreamQueryParams {

    public String host;
    public String deviceId;
    public String streamType;
    public String operator;
    public String ignoreBreaks;
    public String appName;
    public String deviceType;
    public String deviceMake;
    public String deviceModel;
    public String ifa;
    public String doNotTrack;
    public String appBundle;
    public String appVersion;
    public String privacyPolicy;
    public String locationId;
    public String genre;
    public String language;
    public String producer;
    public String series;
    public String title;
    public String rating;
    public String playerHeight;
    public String playerWidth;
    public String version;
    public QueryParams adsTargets = new QueryParams();
    public HeaderParams biTargets = new HeaderParams();
}
