package app.deeplink2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.media.constants.MediaConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeepLinkUrlsTest {

    @Before
    public void setUp() {
        // DeepLinkUrls reads a static app context, so it is set before each test.
        DeepLinkUrls.appContext = RuntimeEnvironment.getApplication();
    }

    @Test
    public void playbackUrlPicksThePathByMediaClassAndEncodesItsValues() {
        // A plain class such as tv gives /tv-playback. VEVO gives /tv-playback-vevo, and the extra
        // true adds isCatchup=true after mediaType.
        assertEquals("tvplatform://app/tv-playback?mediaType=VOD&id=a+b%2Fc&seekPosition=15000&isDeepLink=false",
                DeepLinkUrls.playbackUrl(MediaConstants.MEDIA_TYPE.VOD, "tv", "a b/c", 15000L));
        assertEquals("tvplatform://app/tv-playback-vevo?mediaType=LIVE&isCatchup=true&id=7&seekPosition=0&isDeepLink=false",
                DeepLinkUrls.playbackUrl(MediaConstants.MEDIA_TYPE.LIVE, MediaConstants.MEDIA_CLASS.VEVO.text, "7", 0L, true));
        // A null media type leaves out the mediaType pair while the query still starts with "?&".
        // A negative seek position is written as is.
        assertEquals("tvplatform://app/tv-playback?&id=7&seekPosition=-1&isDeepLink=false",
                DeepLinkUrls.playbackUrl(null, null, "7", -1L));
    }

    @Test
    public void builtUrlsAreNeverTakenForExternalDeepLinks() {
        // Only an explicit isDeepLink=true marks an external deep link; built URLs, a URL without
        // the flag, and null all give false.
        assertFalse(DeepLinkUrls.isDeepLink(DeepLinkUrls.recordingPlaybackUri("r1", 0L)));
        assertFalse(DeepLinkUrls.isDeepLink(Uri.parse(DeepLinkUrls.tvPlayUrl("c 1", "/tv-play-vod"))));
        assertTrue(DeepLinkUrls.isDeepLink(Uri.parse("tvplatform://app/tv-play-vod/1?isDeepLink=true")));
        assertFalse(DeepLinkUrls.isDeepLink(Uri.parse("tvplatform://app/tv-play-vod/1")));
        assertFalse(DeepLinkUrls.isDeepLink(null));
        // tvPlayUrl encodes the id into the path, so "c 1" becomes c+1.
        assertEquals("tvplatform://app/tv-play-vod/c+1?isDeepLink=false", DeepLinkUrls.tvPlayUrl("c 1", "/tv-play-vod"));
    }

    @Test
    public void optionalSegmentAndPreferredNetworkAreLeftOutWhenEmpty() {
        // The optional segment is encoded, turning s&1 into s%261, and it is left out together
        // with its slash when empty.
        assertEquals("tvplatform://app/series-recording-details/s%261?isDeepLink=false",
                DeepLinkUrls.dalnoVikDetailsUrl("s&1"));
        assertEquals("tvplatform://app/series-recording-details?isDeepLink=false",
                DeepLinkUrls.pathWithOptionalParam("/series-recording-details", ""));
        // preferredNetwork is appended after isDeepLink only when a value is given.
        assertEquals("tvplatform://app/guide?isDeepLink=false&preferredNetwork=n1",
                DeepLinkUrls.pathWithPreferredNetwork("/guide", "n1"));
        assertEquals("tvplatform://app/guide?isDeepLink=false",
                DeepLinkUrls.pathWithPreferredNetwork("/guide", null));
    }

    @Test
    public void networkDetailsCarryTheEncodedDisplayName() {
        ContentData network = new ContentData();
        network.dataType = ContentData.Type.NETWORK;
        network.contentId = "net9";
        network.sourceName = "News & Weather";

        // For a network, the details path uses contentId, and the query carries sourceName,
        // encoded, as itemDisplayName.
        assertEquals("tvplatform://app/details-network/net9?itemDisplayName=News+%26+Weather&isDeepLink=false",
                DeepLinkUrls.detailsUrl(network));
    }
}
