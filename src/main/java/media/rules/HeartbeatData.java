/*
 * Holds heartbeat fields by key and tells whether two snapshots match on the listed keys.
 */
package media.rules;

import java.util.HashMap;
import java.util.Map;

public class HeartbeatData {
    public static String[] keys = new String[]{
            "name",
            "videoId",
            "adId",
            "length",
            "playhead",
            "streamType",
            "position",
            "startTime",
            "bitrate",
            "fps",
            "droppedFrames",
            "droppedFrames",
            "startupTime",
            "timedMetadata",
    };
    public Map<String, Object> values;
    public HeartbeatData() {
        this.values = new HashMap<>();
    }

    /**
     * Null keys or values are dropped, so a stored value is never null.
     */
    public void setValue(String key, Object value)
    {
        if (key != null && value != null)
        {
            this.values.put(key, value);
        }
    }
    public Object getValue(String key)
    {
        return key != null ? this.values.get(key) : null;
    }
    /**
     * Keys outside the keys array are ignored, and a key missing from both objects counts as
     * equal, because null == null.
     */
    public boolean sameAs(HeartbeatData that)
    {
        if (that == null) {
            return false;
        }
        boolean same = true;

        for (String key: keys) {
            // This compares references, not equals(), so two equal strings held as distinct
            // objects make the snapshots differ.
            if (this.getValue(key) != that.getValue(key)) {
                same = false;
                break;
            }
        }
        return same;
    }
}
