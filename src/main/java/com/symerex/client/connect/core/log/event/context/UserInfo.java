/*
 * Holds the user and profile context that Gson writes under the annotated keys.
 * EventContext.setProfileInfo fills the ID and profile fields and turns empty input into "NA".
 * equals and hashCode compare all seven strings.
 */
package com.symerex.client.connect.core.log.event.context;

import com.google.gson.annotations.SerializedName;

import app.analytics.CachedJsonObject;

import java.util.Objects;

public class UserInfo extends CachedJsonObject {

  @SerializedName("customer_user_id")
  public String UserID = "NA";
  @SerializedName("mobi_account_id")
  public String UserAccountID = "NA";
  @SerializedName("dma")
  public String UserDMA = "NA";
  /**
   * In-home and user-initiated-auth default to empty strings, not "NA". setProfileInfo does not
   * set them, so they stay empty unless assigned elsewhere.
   */
  @SerializedName("in_home")
  public String UserInHome = "";
  @SerializedName("profile_id")
  public String ProfileID = "NA";
  @SerializedName("profile_name")
  public String ProfileName = "NA";
  @SerializedName("user_initiated_auth")
  public String UserInitiatedAuth = "";

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // The classes must match exactly, so a subclass instance never equals a UserInfo.
    if (o == null || getClass() != o.getClass()) return false;
    UserInfo info = (UserInfo) o;
    return Objects.equals(UserID, info.UserID) &&
            Objects.equals(UserAccountID, info.UserAccountID) &&
            Objects.equals(UserDMA, info.UserDMA) &&
            Objects.equals(UserInHome, info.UserInHome) &&
            Objects.equals(ProfileID, info.ProfileID) &&
            Objects.equals(ProfileName, info.ProfileName) &&
            Objects.equals(UserInitiatedAuth, info.UserInitiatedAuth);
  }

  @Override
  public int hashCode() {
    return Objects.hash(UserID, UserAccountID, UserDMA, UserInHome, ProfileID, ProfileName, UserInitiatedAuth);
  }
}
