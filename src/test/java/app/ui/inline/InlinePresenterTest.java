/*
 * Checks InlinePresenter.buildChannelParams on programs with different provider network lists.
 * Exactly one network gives that network as an enabled text, while two networks, no networks or a
 * null list each give a null text.
 */
package app.ui.inline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.symerex.client.rest.data.ProgramData;

import d.a.a.a.b.epg.ProgramItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InlinePresenterTest {

    /**
     * Only provider_networks is set on a fresh ProgramData, and null is passed as the first
     * argument, so the result depends on the network list alone.
     */
    private static TextState channelParams(List<String> networks) {
        ProgramData program = new ProgramData();
        program.provider_networks = networks;
        return InlinePresenter.buildChannelParams(null, new ProgramItem(program));
    }

    @Test
    public void channelTextIsShownOnlyForASingleProviderNetwork() {
        TextState single = channelParams(Collections.singletonList("A"));
        assertEquals("A", single.text);
        assertTrue(single.enabled);

        // More than one network yields no text rather than choosing the first.
        assertNull(channelParams(Arrays.asList("A", "B")).text);
        assertNull(channelParams(Collections.<String>emptyList()).text);
        // A null list gives the same result as an empty one.
        assertNull(channelParams(null).text);
    }
}
