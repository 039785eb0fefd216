/*
 * Checks that ensureDefaults turns a double into an Integer only for a declared numeric key.
 * Undeclared keys and non-numeric values are left as they are, and no default is added for a key
 * that is missing.
 */
package app.clientconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ClientConfigDefaultsTest {

    @Test
    public void ensureDefaultsConvertsOnlyDeclaredNumericKeys() {
        Map<String, Object> config = new HashMap<>();
        config.put("tv_session_length_minutes", 240.0);
        config.put("not_a_declared_key", 1.5);
        config.put("mobile_session_length_minutes", "thirty");

        ClientConfigDefaults.ensureDefaults(config);

        // 240.0 becomes Integer 240. "thirty" is not a number, so it stays a String under a
        // declared key.
        assertEquals(Integer.valueOf(240), config.get("tv_session_length_minutes"));
        assertEquals(1.5, config.get("not_a_declared_key"));
        assertEquals("thirty", config.get("mobile_session_length_minutes"));
        // eas_default_poll_period_secs was never put into the map, and ensureDefaults must not
        // fill it in.
        assertFalse(config.containsKey("eas_default_poll_period_secs"));
    }
}
