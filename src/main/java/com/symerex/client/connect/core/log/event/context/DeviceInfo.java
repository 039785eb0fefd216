/*
 * Carries the device context sent with log events as eight string fields, which Gson writes under
 * their annotated keys. equals and hashCode cover the same eight fields, so any single differing
 * value makes two instances unequal while the hash stays consistent with equality.
 */
package com.symerex.client.connect.core.log.event.context;

import com.google.gson.annotations.SerializedName;

import app.analytics.CachedJsonObject;

import java.util.Objects;

public class DeviceInfo extends CachedJsonObject {

  @SerializedName("device_type")
  public String DeviceType = "NA";

  @SerializedName("device_manufacturer")
  public String DeviceMfg = "NA";

  /**
   * Screen size and ad id start empty rather than "NA", so an unset value serializes as an empty
   * string instead of the placeholder the other fields use.
   */
  @SerializedName("device_screen_size")
  public String DeviceScreenSize = "";

  @SerializedName("timezone")
  public String DeviceTimeZone = "NA";

  @SerializedName("network_type")
  public String DeviceNetworkType = "NA";

  @SerializedName("device_language")
  public String DeviceLanguage = "NA";

  @SerializedName("device_os")
  public String DeviceOS = "NA";

  @SerializedName("ad_id")
  public String DeviceAdId = "";


  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Because this uses getClass() rather than instanceof, a subclass instance never equals a
    // DeviceInfo.
    if (o == null || getClass() != o.getClass()) return false;
    DeviceInfo info = (DeviceInfo) o;
    return Objects.equals(DeviceType, info.DeviceType) &&
            Objects.equals(DeviceMfg, info.DeviceMfg) &&
            Objects.equals(DeviceScreenSize, info.DeviceScreenSize) &&
            Objects.equals(DeviceTimeZone, info.DeviceTimeZone) &&
            Objects.equals(DeviceNetworkType, info.DeviceNetworkType) &&
            Objects.equals(DeviceLanguage, info.DeviceLanguage) &&
            Objects.equals(DeviceOS, info.DeviceOS) &&
            Objects.equals(DeviceAdId, info.DeviceAdId);
  }

  @Override
  public int hashCode() {
    return Objects.hash(DeviceType, DeviceMfg, DeviceScreenSize, DeviceTimeZone, DeviceNetworkType, DeviceLanguage, DeviceOS, DeviceAdId);
  }
}
