/*
 * Sorts a shuffled list of episodes with EpisodeOrderComparator and checks the resulting title
 * order. Episodes come newest first: season number descending, then episode number descending,
 * then original air date descending. Zeros, which stand for a missing number, fall to the end of
 * their group.
 */
package app.episodes.sort;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.rest.data.VideoOnDemandData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EpisodeOrderComparatorTest {

    /**
     * Builds a ContentData whose vod holds the season, episode and air date the comparator reads;
     * 0 stands for an unnumbered season or episode.
     */
    private static ContentData episode(String title, int season, int episode, long airDate) {
        VideoOnDemandData vod = new VideoOnDemandData();
        vod.season_number = season;
        vod.episode_number = episode;
        vod.original_air_date = airDate;
        ContentData data = new ContentData();
        data.title = title;
        data.vod = vod;
        return data;
    }

    @Test
    public void ordersNewestSeasonEpisodeAndAirDateFirstWithUnnumberedLast() {
        List<ContentData> episodes = new ArrayList<>(Arrays.asList(
                episode("s2e1", 2, 1, 100L),
                episode("noSeason", 0, 4, 100L),
                episode("s5e3", 5, 3, 100L),
                episode("s10e1", 10, 1, 100L),
                episode("s5noEpisode", 5, 0, 100L),
                episode("s5e10", 5, 10, 100L),
                episode("s2e1late", 2, 1, 300L)));

        episodes.sort(new EpisodeOrderComparator());

        List<String> titles = new ArrayList<>();
        for (ContentData data : episodes) {
            titles.add(data.title);
        }
        // Season 10 comes before 5 and 2, which shows numeric rather than text order. Within
        // season 5, episode 10 precedes 3 and episode 0 comes last. The two season 2 episode 1
        // entries are split by air date, with 300 first. The season 0 entry ends the list despite
        // its episode 4.
        assertEquals(Arrays.asList("s10e1", "s5e10", "s5e3", "s5noEpisode", "s2e1late", "s2e1", "noSeason"),
                titles);
    }
}
