package com.symerex.client.rest.data;

/**
 * The server's answer to an app upgrade check. action is "allow", "deny", "forced_upgrade" or
 * another upgrade offer; url is where the upgrade is fetched; message is shown to the user.
 */
public class UpgradeCheck {
    public String action;
    public String message;
    public String url;

    public String getAction() {
        return action;
    }

    public String getMessage() {
        return message;
    }

    public String getUrl() {
        return url;
    }
}
