/*
 * Groups the four context objects, each built with its defaults, and fills the user fields from
 * profile data.
 */
package com.symerex.client.connect.core.log.event.context;

import app.content.Preferences;
import app.track.model.StringUtils;

public class EventContext {

  public DeviceInfo deviceInfo;
  public AppInfo appInfo;
  public UserInfo userInfo;
  public LocationInfo locationInfo;

  public EventContext() {
    appInfo = new AppInfo();
    deviceInfo = new DeviceInfo();
    locationInfo = new LocationInfo();
    userInfo = new UserInfo();
  }

  public void setProfileInfo(String userId, String profileId, String profileName, String userAccountId) {
    // An empty user id falls back to the stored logged-in id, and if that is empty too, "NA" is
    // used. For example, (null, "p1", "", "a9") gives the stored id or "NA", then "p1", "NA",
    // "a9".
    if (!StringUtils.isNotEmpty(userId)) {
      userId = Preferences.getInstance().getLoggedInUserId();
    }
    userInfo.UserID = (!StringUtils.isNotEmpty(userId)) ? "NA" : userId;
    userInfo.ProfileID = (!StringUtils.isNotEmpty(profileId)) ? "NA" : profileId;
    userInfo.ProfileName = (!StringUtils.isNotEmpty(profileName)) ? "NA" : profileName;
    userInfo.UserAccountID = (!StringUtils.isNotEmpty(userAccountId)) ? "NA" : userAccountId;

  }

}
