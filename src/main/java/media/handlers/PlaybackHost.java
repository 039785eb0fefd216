package media.handlers;

import java.util.HashMap;
import java.util.Map;

/**
 * The player side that the rule handlers ask about; its session values are looked up by id.
 */
public class PlaybackHost {
    public final SessionInfo sessionInfo = new SessionInfo();

    public static class SessionInfo {
        private final Map<String, Object> values = new HashMap<>();

        public void put(String id, Object value) {
            values.put(id, value);
        }

        // Null for an id that was never put.
        public Object lookup(String id) {
            return values.get(id);
        }
    }
}
