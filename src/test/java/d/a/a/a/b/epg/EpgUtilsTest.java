/*
 * Checks two EPG helpers. The first merges a fetched program into a channel's row of placeholder
 * slots. The second groups fetched programs into one row per requested channel, ordered by start
 * time. setUp points the shared app context at the Robolectric application and clears the
 * dictionary singleton, and tearDown clears both again, so no test sees state left by another.
 */
package d.a.a.a.b.epg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import app.content.dictionary.Dictionary;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.rest.data.ProgramData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EpgUtilsTest {

    @Before
    public void setUp() {
        AppManager.appContext = RuntimeEnvironment.getApplication();
        Dictionary.instance = null;
    }

    @After
    public void tearDown() {
        AppManager.appContext = null;
        Dictionary.instance = null;
    }

    private static ProgramData program(String id, String channelId, long start, long end) {
        ProgramData data = new ProgramData();
        data.id = id;
        data.channel_id = channelId;
        data.start_time = start;
        data.end_time = end;
        return data;
    }

    /**
     * Renders each item as its id, or TBA for a placeholder, followed by its start and end times,
     * so a whole row can be compared as one string.
     */
    private static String describe(List<ProgramItem> items) {
        StringBuilder text = new StringBuilder();
        for (ProgramItem item : items) {
            text.append(item.isPlaceholder() ? "TBA" : item.program.id)
                    .append(' ').append(item.program.start_time).append('-').append(item.program.end_time).append(';');
        }
        return text.toString();
    }

    @Test
    public void programInsideAPlaceholderSplitsItIntoBeforeAndAfterParts() {
        // The last two constructor arguments are a start and a duration. 1000 for 1800 gives the
        // slot 1000 to 2800, and 2800 for 1800 gives 2800 to 4600.
        ChannelBlock block = new ChannelBlock(null,
                new ArrayList<>(Arrays.asList(new ProgramItem("TBA", "", 1000, 1800), new ProgramItem("TBA", "", 2800, 1800))));

        EpgUtils.DataDiff diff = EpgUtils.diffChannelBlock(block,
                Arrays.asList(new ProgramItem(program("p1", "", 1600, 2200))));

        // p1 at 1600 to 2200 lies inside the first slot, which is cut into 1000 to 1600 and 2200
        // to 2800. The diff starts at index 0 and spans 1000 to 2800, and its item count of 1 and
        // block size of 3 match one slot replaced by three items.
        assertEquals("TBA 1000-1600;p1 1600-2200;TBA 2200-2800;TBA 2800-4600;", describe(block.programs));
        assertEquals(0, diff.startIndex);
        assertEquals(1, diff.itemCount);
        assertEquals(3, diff.blockSize);
        assertEquals(1000, diff.startTime);
        assertEquals(2800, diff.endTime);

        // Already present, or past the placeholders: nothing to merge.
        assertNull(EpgUtils.diffChannelBlock(block, Arrays.asList(new ProgramItem(program("p1", "", 1600, 2200)))));
        // p2 starts at 4600, exactly where the last slot ends, so it overlaps none.
        assertNull(EpgUtils.diffChannelBlock(block, Arrays.asList(new ProgramItem(program("p2", "", 4600, 5000)))));
    }

    @Test
    public void programsAreGroupedPerListedChannelByStartTimeWithoutDuplicateIds() {
        List<List<ProgramItem>> rows = EpgUtils.groupProgramsBy(Arrays.asList("c2", "c1"), Arrays.asList(
                program("b", "c1", 200, 300),
                program("a", "c1", 100, 200),
                program("b", "c1", 200, 300),
                program("x", "c3", 100, 200),
                program("d", "c2", 50, 100)));

        // Rows follow the order of the channel list, c2 then c1. The duplicate b appears once, a
        // sorts before b by start time, and x on the unlisted c3 is dropped.
        assertEquals(2, rows.size());
        assertEquals("d 50-100;", describe(rows.get(0)));
        assertEquals("a 100-200;b 200-300;", describe(rows.get(1)));
    }
}
