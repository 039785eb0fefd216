package app.content2;

import rx.Observable;
import rx.functions.Action1;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.recording.RecordingUtils;
import com.symerex.client.rest.data.ProgramData;

import app.analytics.RemoteLogHub;
import app.offers.ContentOfferChecker;
import app.track.model.StringUtils;
import app.util.TextBuilders;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.internal.util.UtilityFunctions;

/**
 * Lists the recordable, not yet recorded child programs of a combined ref, keeping at most two per
 * channel.
 */
public class SharedAssetLoader extends AbstractContentList
{
    public ContentData content;
    // keep track of unique channels in the SharedRef list
    public HashMap<String, List<ProgramData>> channelPrograms = new HashMap<>();

    public SharedAssetLoader(ContentData combinedrefContent)
    {
        // Children are required because loadContent() streams them directly.
        if (combinedrefContent == null || StringUtils.isEmpty(combinedrefContent.getChildren()))
            throw new IllegalArgumentException("ContentData must contain shared assets.");

        this.content = combinedrefContent;
    }

    public static void logLoadError(Throwable e) {
        RemoteLogHub.getInstance().log("s1", EventConstants.LogLevel.ERROR,
                TextBuilders.appendThrowableMessage(e, TextBuilders.newBuilderOf("Error while loading data - ")), new Object[0]);
    }

    /**
     * Loads the content and sorts it into playable and upcoming items.
     * @return The observable to represent the content.
     */
    @Override
    public Observable<ContentData> loadContent()
    {
        // channelPrograms is never cleared. A second loadContent() call on the same instance
        // therefore filters against the entries from the first run.
        return Observable.from(content.getChildren())
                // keep recordable programs that have not been recorded yet
                .filter(item -> RecordingUtils.instance.isProgramRecordable(item.program) && !RecordingUtils.instance.isProgramRecorded(item.program))
                // sort by start time, then by channel
                .toSortedList((o1, o2) -> {
                    ProgramData p1 = o1.program;
                    ProgramData p2 = o2.program;

                    // Equal start times fall back to comparing channel_id, so channel_id must be
                    // non-null there.
                    if (p1.start_time == p2.start_time)
                        return p1.channel_id.compareTo(p2.channel_id);

                    return Long.compare(p1.start_time, p2.start_time);
                })
                // emit the sorted items one by one
                .flatMapIterable(UtilityFunctions.identity())
                // deduplicate items in the list by channel and program airing status
                .filter(item -> {
                    // The first program per channel is kept. A second is kept only if its airing
                    // state differs from the stored one, and any later ones are dropped. For
                    // example, with one airing program and then two non-airing programs on a
                    // channel, only the first non-airing one is added.
                    ProgramData program = item.program;

                    // does this channel already exist in our map?
                    if (channelPrograms.containsKey(program.channel_id))
                    {
                        // if there's not already a pair of items for this channel:
                        if (channelPrograms.get(program.channel_id).size() < 2)
                        {
                            // compare the airing state of the stored program with this one
                            boolean currentAiring = RecordingUtils.instance.isProgramAiring(channelPrograms.get(program.channel_id).get(0));
                            boolean thisAiring = RecordingUtils.instance.isProgramAiring(program);

                            if (currentAiring != thisAiring)
                            {
                                // add this item to the existing set of programs
                                channelPrograms.get(program.channel_id).add(program);
                                return true;
                            }
                        }

                        return false;
                    }

                    // does not exist - use this item
                    ArrayList<ProgramData> programs = new ArrayList<>();
                    programs.add(item.program);
                    channelPrograms.put(program.channel_id, programs);
                    return true;
                })
                .doOnNext((Action1<ContentData>) item -> {
                    // Purchasable items go to the playable list and the rest to upcoming.
                    if (ContentOfferChecker.isAvailableForPurchase(item))
                    {
                        playableItems.add(item);
                    }
                    else
                    {
                        upcomingItems.add(item);
                    }
                });
    }
}
