/*
 * Checks ChannelLogoLoader.findLogoUrl, which picks a logo URL from a content item's alternate
 * ids, optionally guided by an allowed URL.
 */
package app.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.symerex.client.connect.core.datasources.ContentData;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

public class ChannelLogoLoaderTest {

    private static ContentData withIds(String... ids) {
        ContentData content = new ContentData();
        content.alternateIds = Arrays.asList(ids);
        return content;
    }

    @Test
    public void findLogoUrlTakesTheOnlyIdOrTheAllowedOneIgnoringCase() {
        // A single id is returned even with no allowed URL, and it comes back lower-cased.
        assertEquals("http://logo/abc.png", ChannelLogoLoader.findLogoUrl(withIds("HTTP://Logo/ABC.png"), null));
        // With several ids, the one equal to the allowed URL ignoring case is chosen, and the
        // result is the allowed URL's own spelling.
        assertEquals("http://Logo/B.png",
                ChannelLogoLoader.findLogoUrl(withIds("http://logo/a.png", "HTTP://LOGO/b.png"), "http://Logo/B.png"));
        // Several ids with no allowed URL, or with no id matching it, give null.
        assertNull(ChannelLogoLoader.findLogoUrl(withIds("http://logo/a.png", "http://logo/b.png"), null));
        assertNull(ChannelLogoLoader.findLogoUrl(withIds("http://logo/a.png", "http://logo/b.png"), "http://logo/c.png"));

        ContentData none = new ContentData();
        none.alternateIds = Collections.emptyList();
        assertNull(ChannelLogoLoader.findLogoUrl(none, "http://logo/a.png"));
        // A ContentData without alternateIds, an empty list and a null content all give null
        // rather than throwing.
        assertNull(ChannelLogoLoader.findLogoUrl(new ContentData(), "http://logo/a.png"));
        assertNull(ChannelLogoLoader.findLogoUrl(null, null));
    }
}
