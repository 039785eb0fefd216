/*
 * Holds app-launch context: whether this is the first launch and how long the launch took, both
 * stored as annotated strings, plus a start time.
 */
package com.symerex.client.connect.core.log.event.payload;

import com.google.gson.annotations.SerializedName;

import app.analytics.CachedJsonObject;

import java.util.Objects;

public class AppLaunchInfo extends CachedJsonObject {

  public Long AppStartTime;

  @SerializedName("first_launch")
  public String FirstLaunch = "";

  @SerializedName("app_launch_duration")
  public String AppLaunchDurationSecs = "";

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    AppLaunchInfo info = (AppLaunchInfo) o;
    return Objects.equals(FirstLaunch, info.FirstLaunch) &&
            Objects.equals(AppLaunchDurationSecs, info.AppLaunchDurationSecs) &&
            Objects.equals(AppStartTime, info.AppStartTime);
  }

  @Override
  public int hashCode() {
    return Objects.hash(FirstLaunch, AppLaunchDurationSecs);
  }
}
