/*
 * Checks the channel lineup ordering: by channel number, then name, then id. Channels without a
 * number or a name come after the others.
 */
package d.a.a.a.b.epg;

import static org.junit.Assert.assertEquals;

import com.symerex.client.rest.data.ChannelData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ChannelComparatorTest {

    private static ChannelItem channel(String id, String name, Long number) {
        ChannelData data = new ChannelData();
        data.id = id;
        data.name = name;
        data.channel_number = number;
        return new ChannelItem(data);
    }

    @Test
    public void lineupSortsByNumberThenNameThenIdWithUnnumberedAndUnnamedLast() {
        List<ChannelItem> channels = new ArrayList<>(Arrays.asList(
                channel("u", "Alpha", null),
                channel("n", null, 5L),
                channel("b", "beta", 5L),
                channel("a", "Alpha", 5L),
                channel("z", "zulu", 2L),
                channel("A2", "Alpha", 5L),
                channel("c", "Gamma", 12L)));

        channels.sort(new ChannelComparator());

        List<String> ids = new ArrayList<>();
        for (ChannelItem item : channels) {
            ids.add(item.id);
        }
        // z has the lowest number, 2. Among the number 5 channels, Alpha comes before beta and the
        // unnamed n comes last, while a and A2 share number and name and end up a before A2. Then
        // comes 12, and the unnumbered u is last.
        assertEquals(Arrays.asList("z", "a", "A2", "b", "n", "c", "u"), ids);
    }
}
