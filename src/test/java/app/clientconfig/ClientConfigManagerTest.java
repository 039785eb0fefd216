/*
 * Loads the config shipped with the app through the Robolectric application and checks that values
 * come back typed: both session lengths as Integer and hide_unsubscribed_services as Boolean
 * false.
 */
package app.clientconfig;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ClientConfigManagerTest {

    @Test
    public void loadsTheShippedConfigWithNumbersAsTheirDeclaredTypes() {
        Map<String, Object> config = new ClientConfigManager()
                .loadConfig(RuntimeEnvironment.getApplication(), false);

        // The expected values are those of the shipped config, so editing that config means
        // updating these assertions.
        assertEquals(Integer.valueOf(240), config.get("tv_session_length_minutes"));
        assertEquals(Integer.valueOf(30), config.get("mobile_session_length_minutes"));
        assertEquals(Boolean.FALSE, config.get("hide_unsubscribed_services"));
    }
}
