/*
 * Holds the app-level context fields, operator and app language, which Gson writes under the
 * annotated keys. Each defaults to "NA", and equality and hash use exactly these two fields, so
 * instances with the same values match.
 */
package com.symerex.client.connect.core.log.event.context;

import com.google.gson.annotations.SerializedName;

import app.analytics.CachedJsonObject;

import java.util.Objects;

public class AppInfo extends CachedJsonObject {

  public AppInfo() {
  }

  @SerializedName("operator")
  public String AppCarrier = "NA";

  @SerializedName("app_language")
  public String AppLanguage = "NA";

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    AppInfo info = (AppInfo) o;
    return Objects.equals(AppCarrier, info.AppCarrier) &&
            Objects.equals(AppLanguage, info.AppLanguage);
  }

  @Override
  public int hashCode() {
    return Objects.hash(AppCarrier, AppLanguage);
  }
}
