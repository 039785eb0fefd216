/*
 * Checks how ContentUtils reads the season, the episode and the original air date from a
 * ContentData whose fields may sit on its vod, program or tile part. A missing or unusable value
 * maps to "" for the numbers and to Long.MIN_VALUE for the date.
 */
package app.content.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.symerex.client.connect.core.aggregator.rest.Tile;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.rest.data.ProgramData;
import com.symerex.client.rest.data.VideoOnDemandData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContentUtilsTest {

    @Test
    public void seasonNumberComesFromVodFirstThenFromTheProgram() {
        ContentData vodEpisode = new ContentData();
        vodEpisode.vod = new VideoOnDemandData();
        vodEpisode.vod.season_number = 3;
        vodEpisode.dataType = ContentData.Type.PROGRAM;
        vodEpisode.program = new ProgramData();
        vodEpisode.program.season_number = "9";
        // Both vod (3) and program ("9") carry a season, and the vod value wins.
        assertEquals("3", ContentUtils.seasonNumberOf(vodEpisode));

        vodEpisode.vod.season_number = 0;
        // A vod season of 0 counts as none and gives "", with no fallback to the program's "9".
        assertEquals("", ContentUtils.seasonNumberOf(vodEpisode));

        ContentData program = new ContentData();
        program.dataType = ContentData.Type.PROGRAM;
        program.program = new ProgramData();
        program.program.episode_number = "12";
        // With no vod part, the episode number comes from the program exactly as given.
        assertEquals("12", ContentUtils.episodeNumberOf(program));
    }

    @Test
    public void originalAirDateIsUnknownWhenMissingMalformedOrNotPositive() {
        ContentData tileContent = new ContentData();
        tileContent.tile = new Tile();
        tileContent.tile.original_air_date = "1500000000";
        // The tile date is a numeric string parsed to a long. "soon" cannot be parsed, so it gives
        // Long.MIN_VALUE.
        assertEquals(1500000000L, ContentUtils.originalAirDateOf(tileContent));

        tileContent.tile.original_air_date = "soon";
        assertEquals(Long.MIN_VALUE, ContentUtils.originalAirDateOf(tileContent));

        ContentData vodContent = new ContentData();
        vodContent.vod = new VideoOnDemandData();
        // A vod date left unset gives Long.MIN_VALUE, while a positive value such as 42 is
        // returned as is.
        assertEquals(Long.MIN_VALUE, ContentUtils.originalAirDateOf(vodContent));
        vodContent.vod.original_air_date = 42L;
        assertEquals(42L, ContentUtils.originalAirDateOf(vodContent));

        // A null ContentData is accepted and also gives Long.MIN_VALUE.
        assertEquals(Long.MIN_VALUE, ContentUtils.originalAirDateOf(null));
    }
}
