/*
 * Holds a single location-context value that Gson writes as "valid_location", defaulting to "NA".
 * Equality and hash depend only on that string, so two instances with the same value behave as the
 * same map key.
 */
package com.symerex.client.connect.core.log.event.context;

import com.google.gson.annotations.SerializedName;

import app.analytics.CachedJsonObject;

import java.util.Objects;

public class LocationInfo extends CachedJsonObject {

  @SerializedName("valid_location")
  public String ValidLocation = "NA";

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    LocationInfo info = (LocationInfo) o;
    return  Objects.equals(ValidLocation, info.ValidLocation);
  }

  @Override
  public int hashCode() {
    return Objects.hash(ValidLocation);
  }
}
