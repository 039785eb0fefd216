package app.localnow.session;

import java.util.List;

/**
 * Display data of an external (LocalNow or WeatherScan) channel, read with Gson from the client
 * config entries that WidgetDataCache caches. thumbnailUrl is a full image URL.
 */
public class SessionData {
    public String name;
    public String title;
    public String description;
    public String thumbnailId;
    public String thumbnailUrl;
    public String thumbnailFormat;
    public List<String> skuIds;
    /** Base URL, account id and auth token of the provider's session API (see LocalNowConfig). */
    public String baseUrl;
    public String accountId;
    public String authToken;
}
