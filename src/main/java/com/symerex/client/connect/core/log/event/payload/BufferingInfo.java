/*
 * Holds running buffering totals, a count of seconds and a count of occurrences, serialized under
 * the annotated keys. Both start at zero.
 */
package com.symerex.client.connect.core.log.event.payload;

import com.google.gson.annotations.SerializedName;

import app.analytics.CachedJsonObject;

import java.util.Objects;

public class BufferingInfo extends CachedJsonObject {

  @SerializedName("buffering_duration_total")
  public long BufferingDurationTotalSeconds = 0L;

  @SerializedName("buffering_occurences")
  public int BufferingOccurrences = 0;

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    BufferingInfo info = (BufferingInfo) o;
    // Objects.equals boxes the primitives and compares them by value. For example, 12 seconds and
    // 3 occurrences on both sides give true.
    return Objects.equals(BufferingDurationTotalSeconds, info.BufferingDurationTotalSeconds) &&
            Objects.equals(BufferingOccurrences, info.BufferingOccurrences);
  }

  @Override
  public int hashCode() {
    return Objects.hash(BufferingDurationTotalSeconds, BufferingOccurrences);
  }
}
