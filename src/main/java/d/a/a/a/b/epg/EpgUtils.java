package d.a.a.a.b.epg;

import rx.Observable;
import rx.Single;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.ui.alert.ErrorType;
import com.symerex.client.connect.core.ui.alert.SimpleException;
import com.symerex.client.rest.data.ChannelData;
import com.symerex.client.rest.data.ExtendedMetaData;
import com.symerex.client.rest.data.ImageData;
import com.symerex.client.rest.data.MediaData;
import com.symerex.client.rest.data.OfferInfo;
import com.symerex.client.rest.data.ProgramData;

import app.base.AppStrings;
import app.analytics.RemoteLogHub;
import app.content.dictionary.Dictionary;
import app.track.model.StringUtils;
import app.subscribe.TimeUtil;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import org.greenrobot.greendao.converter.PropertyConverter;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class EpgUtils {

    private static final String TBA_ID_PREFIX = "_tba_";

    public static Comparator<ProgramItem> startTimeComparator = (p1, p2) -> Long.compare(p1.program.start_time, p2.program.start_time);


    /**
     * Diff a channelBlock and a new set of programs to determine the data diff between the old block and new one, TBA's
     * are added/removed as a result.
     *
     * @param oldBlock    The current program block with potential embedded TBA's
     * @param newPrograms The new program set.
     * @return The data diff produced from the diff operation, containing the diff range information, or null if the
     * new programs do not overlap the block.
     */
    public static DataDiff diffChannelBlock(
        ChannelBlock oldBlock,
        List<ProgramItem> newPrograms) {
        // try to line up time and channel

        List<ProgramItem> blockPrograms = oldBlock.programs;
        // The first new program that overlaps a TBA fixes where the modified range begins.
        // Programs before it either share a start time with a real item already in the block or
        // overlap no TBA.
        int startIndex = -1;
        for (ProgramItem spi : newPrograms) {
            startIndex = findFirstOverlap(spi, blockPrograms);
            if (startIndex > -1) break;
        }
        // Also reached when newPrograms is empty.
        if (startIndex == -1) {
            // does not overlap
            return null;
        }

        DataDiff sDiff = new DataDiff();
        // The last element is taken as the latest program, so newPrograms must be sorted by start
        // time, as groupProgramsBy leaves it.
        ProgramItem finalNewProgram = newPrograms.get(newPrograms.size() - 1);
        // startIndex is a TBA, so endIndex is never below it and itemCount is at least 1.
        int endIndex = findTbaEndIndex(finalNewProgram, blockPrograms, startIndex);
        // The range bounds are read before any edit, so they describe the old items being
        // replaced.
        sDiff.startTime = blockPrograms.get(startIndex).program.start_time;
        sDiff.endTime = blockPrograms.get(endIndex).program.end_time;
        sDiff.itemCount = endIndex - startIndex + 1;
        sDiff.startIndex = startIndex;
        // subList is a view: every add and remove below changes oldBlock.programs in place. Edits
        // must go through this view; a structural change made directly on blockPrograms while the
        // view is in use makes it throw ConcurrentModificationException.
        List<ProgramItem> modifiedList = blockPrograms.subList(startIndex, endIndex + 1);

        String tbaChannelTitle = Dictionary.getInstance().getString(AppStrings.tba);
        for (ProgramItem newProgram : newPrograms) {
            // The search stays within the range, so later programs land in TBAs that earlier
            // iterations split off.
            int startInsertAt = findFirstOverlap(newProgram, modifiedList);
            if (startInsertAt != -1) {
                int endInsertAt = findTbaEndIndex(newProgram, modifiedList, startInsertAt);
                long startTBAStartTime = modifiedList.get(startInsertAt).program.start_time;
                long endTBAEndTime = modifiedList.get(endInsertAt).program.end_time;

                // remove the existing TBA items we've overlapped with
                for (int i = 0; i <= endInsertAt - startInsertAt; ++i) {
                    // The same index is removed repeatedly because the list shifts left. Every
                    // item from startInsertAt to endInsertAt goes, not just the TBAs.
                    modifiedList.remove(startInsertAt);
                }

                modifiedList.add(startInsertAt, newProgram);

                // the removed TBA range ended after the new program: fill the rest with an after TBA
                if (endTBAEndTime > newProgram.program.end_time) {
                    long after_start = newProgram.program.end_time;
                    long after_duration = endTBAEndTime - newProgram.program.end_time;
                    ProgramItem after = new ProgramItem(tbaChannelTitle, newProgram.program.channel_id, after_start, after_duration);
                    // The after TBA is placed before the before TBA is inserted, so startInsertAt
                    // + 1 is still just past the new program. Both branches insert at that same
                    // position.
                    if (startInsertAt + 1 >= modifiedList.size())
                        modifiedList.add(after);
                    else
                        modifiedList.add(startInsertAt + 1, after);
                }

                // the removed TBA range started before the new program: fill the gap with a before TBA
                if (startTBAStartTime < newProgram.program.start_time) {
                    long before_duration = newProgram.program.start_time - startTBAStartTime;
                    ProgramItem before = new ProgramItem(tbaChannelTitle, newProgram.program.channel_id, startTBAStartTime,
                        before_duration);
                    // This insert shifts the program and any after TBA one place right. Example:
                    // TBA 1000 to 2800 and program 1600 to 2200 give [TBA at 1000 for 600,
                    // program, TBA at 2200 for 600].
                    modifiedList.add(startInsertAt, before);
                }
            }
        }

        // blockSize is the range's item count after the merge. Compared with itemCount, the count
        // before, it shows how far the range grew or shrank.
        sDiff.blockSize = modifiedList.size();
        return sDiff;
    }

    /**
     * @param programBlocks    A list of full channel program blocks to merge the new programs into.
     * @param newProgramBlocks A list of program lists, each belonging to one channel.
     * @return The map contains the channel id along with a diff state update to the ChannelBlock.
     * The diff will be null if the new program items were not within the time line of the program block.
     */
    public static synchronized Map<String, DataDiff> mergeProgramBlocks(
        List<ChannelBlock> programBlocks,
        List<List<ProgramItem>> newProgramBlocks) {

        // The method is synchronized on the class, so calls run one at a time; diffChannelBlock
        // edits the blocks' program lists in place.
        Map<String, DataDiff> diffs = new HashMap<>();
        for (List<ProgramItem> pbItems : newProgramBlocks) {

            // The channel comes from the first program with a non-empty channel_id. If none has
            // one, no block matches and the list is skipped.
            String opChannelId = null;
            for (ProgramItem spi : pbItems) {
                if (StringUtils.isNotEmpty(spi.program.channel_id)) {
                    opChannelId = spi.program.channel_id;
                    break;
                }
            }

            ChannelBlock channelBlock = null;
            for (ChannelBlock pb : programBlocks) {
                if (pb.getChannelId().equals(opChannelId)) {
                    channelBlock = pb;
                    break;
                }
            }

            // An empty list is skipped. The stored diff is null when the programs overlap no TBA.
            if (channelBlock != null && StringUtils.hasItems(pbItems)) {
                DataDiff dd = diffChannelBlock(channelBlock, pbItems);

                // This check runs after the merge, so a second list for the same channel still
                // changes the block; only the first diff is kept.
                if (diffs.containsKey(opChannelId)) {
                    RemoteLogHub.getInstance().log("EPG_Data", EventConstants.LogLevel.WARN,
                        "The same channel: {} should not have 2 program block updates at once. : {} ",
                        new Object[]{diffs.keySet(), opChannelId});

                } else {
                    diffs.put(opChannelId, dd);
                }
            }
        }

        return diffs;
    }


    /**
     * Determines if a channel was added, removed or had any of its fields changed between two list of channel items
     *
     * @param currentData The current list of channels
     * @param updateData  The list of channels which are being tested for changes
     * @return True if the two collections differ in any way, false otherwise
     */
    public static boolean channelsChanged(List<ChannelData> currentData,
                                          List<ChannelData> updateData) {
        // Sizes must match first. After that the comparison is by id, so order does not matter,
        // and each updated channel needs an equal current channel with the same id.
        if ((updateData.size() != currentData.size())) {
            return true;
        }
        Map<String, ChannelData> mapped = new HashMap<>(currentData.size());
        for (ChannelData data : currentData) {
            mapped.put(data.id, data);
        }

        for (ChannelData data : updateData) {
            ChannelData currentDatum = mapped.get(data.id);
            if (currentDatum == null || !currentDatum.equals(data))
                return true;
        }

        return false;
    }


    /**
     * Finds the index of the last tba which is contained within the program items [start, end].
     *
     * @param pbi        Program item used to find the end of the next before TBA.
     * @param items      The list of program items to perform the search on.
     * @param searchFrom The index to search from in the data set (usually start of the overlapping
     *                   program index.
     * @return The index of the first tba whose end time is at or after the new program's end time, else the index
     * of the last tba found; -1 if no TBA program was found.
     */
    public static int findTbaEndIndex(
        ProgramItem pbi,
        List<ProgramItem> items,
        int searchFrom) {
        // Only TBAs move the result, so real programs between searchFrom and the returned index
        // still fall inside the range. The result is -1 only when there is no TBA at or after
        // searchFrom.
        int lastTbaIndex = -1;
        for (int i = searchFrom; i < items.size(); ++i) {
            ProgramItem item = items.get(i);
            if (item.isPlaceholder()) {
                lastTbaIndex = i; // TBA
                if (item.program.end_time >= pbi.program.end_time) {
                    return i; // found tba which contains the new program
                }
            }
        }
        return lastTbaIndex;
    }

    /**
     * Determines if the program item passed in overlaps a TBA within the known program items.
     *
     * @param pbi        The program item to determine if it overlaps
     * @param items      The program items to check if they overlap with the incoming program item.
     * @return Index the index >= 0 when overlap was located; -1 if the incoming block's program is actually not within the program items.
     */
    public static int findFirstOverlap(ProgramItem pbi, List<ProgramItem> items) {
        // Items must be sorted by start time. The scan stops at the first real program with the
        // same start, meaning the program is already there, or at the first TBA ending after pbi
        // starts. If that TBA starts at or after pbi ends, later TBAs are not checked. Example:
        // TBA 1000 to 2800 does not overlap a program starting at 2800.
        for (int i = 0; i < items.size(); ++i) {
            ProgramItem programItem = items.get(i);
            if (!programItem.isPlaceholder()) {
                if (programItem.program.start_time == pbi.program.start_time) {
                    return -1;
                }
            } else if (programItem.program.end_time > pbi.program.start_time) {
                if (programItem.program.start_time >= pbi.program.end_time) {
                    // does not overlap
                    return -1;
                }
                return i;  // is an overlap, return its position
            }
        }
        return -1;
    }

    /**
     * Builds one list per channel id, in channelIds order. Programs for channels not listed are
     * dropped. Within a channel, a program whose non-empty id is already present is dropped, so
     * the first copy wins; programs with an empty id are never deduplicated. A channel id listed
     * twice yields the same list object twice.
     */
    public static List<List<ProgramItem>> groupProgramsBy(List<String> channelIds, List<ProgramData> programDataList) {
        Map<String, List<ProgramItem>> rows = new HashMap<>(channelIds.size());
        for (String channelId : channelIds) {
            rows.put(channelId, new ArrayList<>());
        }

        for (ProgramData programData : programDataList) {
            List<ProgramItem> allChannelData = rows.get(programData.channel_id);
            if (allChannelData != null) {
                boolean contains = false;
                String programNum = programData.id;
                if (!StringUtils.isEmpty(allChannelData) && !StringUtils.isEmpty(programNum)) {
                    for (ProgramItem otherProgramData : allChannelData) {
                        if (programNum.equals(otherProgramData.program.id)) {
                            contains = true;
                            break;
                        }
                    }
                }

                if (!contains)
                    allChannelData.add(new ProgramItem(programData));
            }
        }

        List<List<ProgramItem>> result = new ArrayList<>(channelIds.size());
        for (String channelId : channelIds) {
            List<ProgramItem> channelList = rows.get(channelId);
            if (channelList != null) {
                // diffChannelBlock depends on this order when it treats the last item as the
                // latest.
                Collections.sort(channelList, startTimeComparator);
                result.add(channelList);
            }
        }

        return result;
    }

    /**
     * Builds one all-TBA block per channel for the given span, then merges stored programs for the
     * viewport's channels into those blocks.
     */
    public static List<ChannelBlock> createTbaBlocks(List<ChannelItem> channels, ViewportInfo viewportInfo,
                                                     long tbaBlockStartTime, long tbaBlockDuration,
                                                     long maxTbaDurationSeconds) {
        List<ChannelBlock> channelBlocks = new LinkedList<>();
        List<ProgramItem> tbaBlock = new LinkedList<>();

        String tba = Dictionary.getInstance().getString(AppStrings.tba);

        // maxTbaDurationSeconds must be positive, or the loop never advances. Example: duration
        // 4000 and max 1800 give TBAs of 1800, 1800 and 400.
        for (long offset = 0L; offset < tbaBlockDuration; offset += maxTbaDurationSeconds) {
            // not going to put the channel id on the program since channel block owns the channel id (and its prog item not)
            ProgramItem pbi = new ProgramItem(tba, "", tbaBlockStartTime + offset, Math.min(maxTbaDurationSeconds, tbaBlockDuration - offset));

            tbaBlock.add(pbi);
        }

        for (ChannelItem ch : channels) {
            // Each channel gets its own list, so inserting into one block leaves the others alone.
            // The TBA ProgramItem objects themselves are shared between the lists.
            ChannelBlock channelBlock = new ChannelBlock(ch, new LinkedList<>(tbaBlock));
            channelBlocks.add(channelBlock);
        }

        // Merge the stored programs of the channels in the viewport into the TBA blocks.
        if (StringUtils.isNotEmpty(viewportInfo.channelIds)) {

            EpgManager epgManager = AppManager.coreManager.getEpgManager();
            // This is the window end. The query keeps programs starting by this time and ending at
            // or after the block start. It uses the viewport's duration, not tbaBlockDuration.
            // Example: start 3600 and viewport duration 7200 give START_TIME<=10800 AND
            // END_TIME>=3600.
            long count = tbaBlockStartTime + viewportInfo.duration;
            List<String> queryArgs = new ArrayList<>(viewportInfo.channelIds.size() + 2);
            // Argument order must match the ? order: window end, block start, then one per channel
            // id.
            queryArgs.add(String.valueOf(count));
            queryArgs.add(String.valueOf(tbaBlockStartTime));
            StringBuilder placeholders = new StringBuilder();
            // One ? per channel id, so ids are bound as arguments instead of being spliced into
            // the SQL.
            for (String channelId : viewportInfo.channelIds) {
                if (placeholders.length() > 0) {
                    placeholders.append(',');
                }
                placeholders.append('?');
                queryArgs.add(channelId);
            }
            List<ProgramData> programDataList = ((EpgDaoImpl) epgManager.database).queryPrograms(
                "SELECT ID,NAME,TYPE,START_TIME,END_TIME,DURATION,CHANNEL_ID,SERIES_ID,SERIES_NAME,IS_RECORDING_ENABLED,SUBCATEGORY" +
                    " FROM GDPROGRAM_DATA WHERE START_TIME<=? AND END_TIME>=? AND CHANNEL_ID IN (" + placeholders + ')',
                queryArgs.toArray(new String[0]));

            List<List<ProgramItem>> programItemList = EpgUtils.groupProgramsBy(
                viewportInfo.channelIds,
                programDataList);

            // The returned diffs are not used, since the blocks are changed in place.
            EpgUtils.mergeProgramBlocks(channelBlocks, programItemList);

        }

        return channelBlocks;
    }

    public static String createTbaId(List<String> channelIds, long start, long duration) {
        String ids = StringUtils.join(channelIds);
        // Locale.US keeps the numbers in ASCII digits whatever the device locale.
        return String.format(Locale.US, "%s:%d:%d", ids, start, duration);
    }

    public static ProgramData createDefaultTbaProgram(String channelId) {
        // 1800 seconds is half an hour.
        return createTbaProgram(
            channelId,
            TimeUtil.floorNowToMinutes(30),
            1800L);
    }

    public static ProgramData createTbaProgram(String channelId, long start_time, long duration) {
        ProgramData program = buildTbaProgram(Dictionary.getInstance().getString(AppStrings.tba), channelId, start_time, duration);
        return program;
    }

    public static ProgramData buildTbaProgram(String channelTitle, String channelId, long start_time, long duration) {
        ProgramData p = new ProgramData();
        // The id layout is prefix, start, '_', duration, then '_' and the channel id when present.
        // Example: start 3600, duration 1800 and channel 42 give "_tba_3600_1800_42".
        // parseTbaProgram splits on '_', so the field order must stay in step.
        String id = TBA_ID_PREFIX + start_time + "_" + duration;
        if (StringUtils.isNotEmpty(channelId)) {
            id = id + "_" + channelId; // unique id, append channelId if it is present
        }
        p.id = id;
        p.name = channelTitle;
        p.series_name = Dictionary.getInstance().getString(AppStrings.tba_program_title_text);

        p.channel_id = channelId;
        p.start_time = start_time;
        p.start_of_availability = p.start_time;
        // Times are in seconds; the end is start plus duration.
        p.end_time = start_time + duration;
        p.duration = duration;
        p.category = Arrays.asList("movies");
        // Channel fields are copied only when the channel is known; otherwise they keep
        // ProgramData's defaults.
        if (StringUtils.isNotEmpty(channelId)) {
            ChannelItem channelItem = AppManager.coreManager.getEpgManager().getChannelById(channelId);
            if (channelItem != null) {
                p.drm_rights = channelItem.drmRights;
                p.linked_channel_number = channelItem.channelNumber;
                p.sku_ids = channelItem.skuIds;
                p.offers = channelItem.channelData.offers;
            }
        }
        return p;
    }

    public static boolean isTbaProgram(ProgramData data) {
        return data.id.startsWith(TBA_ID_PREFIX);
    }

    /**
     * Creates a TBA program object based on the fields encoded in its id.
     *
     * @param tbaId the TBA program id to lookup fields by
     * @return the program object represented by the TBA id
     * @throws IllegalArgumentException if the id is not a valid TBA id
     */
    public static ProgramData parseTbaProgram(String tbaId) {
        if (tbaId.startsWith(TBA_ID_PREFIX)) {
            String channelId = "";
            // Every occurrence of the prefix is removed before splitting. A channel id comes only
            // from the third field.
            String[] fields = tbaId.replace(TBA_ID_PREFIX, "").split("_");
            if (fields.length > 2) {
                channelId = fields[2];
            }
            // Start and duration are both required. A non-numeric field makes Long.valueOf throw
            // NumberFormatException, itself an IllegalArgumentException. Without a third field the
            // channel id is empty, so the rebuilt id has no channel suffix.
            if (fields.length > 1) {
                // channel id is not required
                return EpgUtils.createTbaProgram(channelId, Long.valueOf(fields[0]), Long.valueOf(fields[1]));
            }
        }
        throw new IllegalArgumentException("Id is not a valid TBA id");
    }

    /**
     * Fetches the program airing on a channel at the current server time.
     *
     * @param channelId Id of the channel to fetch the program for
     * @return Single containing the program that was fetched or null if none was found.
     */
    public static Single<ProgramItem> fetchProgram(String channelId) {
        return AppManager.coreManager.getEpgManager().getProgramAt(channelId, TimeUtil.serverNowSeconds())
            .map(p -> p != null ? new ProgramItem(p) : null);
    }

    /**
     * Bounces a poll off the end time of the program based on the current server time.
     *
     * @param currentProgram the current program to check the endtime on and the channel id to refetch.
     * @return a single that either terminates in error or returns the next programitem.
     */
    public static Single<ProgramItem> fetchNextProgram(ProgramItem currentProgram) {
        if (currentProgram == null) {  // fail the data we cannot retrieve
            return Single.error(new SimpleException(ErrorType.DATA_ERROR));
        }
        // Seconds until the program ends, plus 5, so the refetch falls after the end time.
        // Example: end 1000 and now 940 give 65. A program that has already ended gives 5 or less,
        // possibly negative.
        long delaySeconds = (currentProgram.program.end_time - TimeUtil.serverNowSeconds()) + 5L;
        return Observable.timer(delaySeconds, TimeUnit.SECONDS)
            .toSingle()
            .flatMap(tick -> EpgUtils.fetchProgram(currentProgram.program.channel_id));
    }

    public static class MediaDataConverter {
        public static final JsonAdapter<List<MediaData>> mediaDataListType =
            new Moshi.Builder().build().adapter(StringUtils.parameterizedType(List.class, new Type[]{MediaData.class}));
    }

    public static class OfferInfoConverter {
        public static final JsonAdapter<List<OfferInfo>> offerInfoListType =
            new Moshi.Builder().build().adapter(StringUtils.parameterizedType(List.class, new Type[]{OfferInfo.class}));

        public String toJson(List<OfferInfo> list) {
            return offerInfoListType.toJson(list);
        }
    }

    public static class ExtendedMetaDataConverter {
        public static final JsonAdapter<List<ExtendedMetaData>> extendedMetaDataListType =
            new Moshi.Builder().build().adapter(StringUtils.parameterizedType(List.class, new Type[]{ExtendedMetaData.class}));

        public String toJson(List<ExtendedMetaData> list) {
            return extendedMetaDataListType.toJson(list);
        }
    }

    public static class ImageDataConverter {
        public static final JsonAdapter<List<ImageData>> imageDataListType =
            new Moshi.Builder().build().adapter(StringUtils.parameterizedType(List.class, new Type[]{ImageData.class}));

        public List<ImageData> fromJson(String json) {
            // The empty array skips parsing, and unreadable JSON also yields an empty list instead
            // of an exception. That empty list is immutable, so callers must not add to it.
            if (json.equals("[]")) {
                return Collections.emptyList();
            }
            try {
                return imageDataListType.fromJson(json);
            } catch (IOException e) {
                return Collections.emptyList();
            }
        }

        public String toJson(List<ImageData> list) {
            return imageDataListType.toJson(list);
        }
    }

    /**
     * Column converter for image lists: JSON text in the database, a list in the model. The DAOs
     * call it through either name pair (serialize/deserialize or the greenDAO converter names).
     */
    public static class ImageDataListType implements PropertyConverter<List<ImageData>, String> {
        public final ImageDataConverter converter = new ImageDataConverter();

        public String serialize(List<ImageData> list) {
            return converter.toJson(list);
        }

        public List<ImageData> deserialize(String json) {
            return converter.fromJson(json);
        }

        @Override
        public List<ImageData> convertToEntityProperty(String databaseValue) {
            return deserialize(databaseValue);
        }

        @Override
        public String convertToDatabaseValue(List<ImageData> entityProperty) {
            return serialize(entityProperty);
        }
    }

    public static class MediaDataListType {
        public static final JsonAdapter<List<MediaData>> adapter = MediaDataConverter.mediaDataListType;
    }

    public static class ExtendedMetaDataListType {
        public static final JsonAdapter<List<ExtendedMetaData>> adapter = ExtendedMetaDataConverter.extendedMetaDataListType;

        public String serialize(List<ExtendedMetaData> list) {
            return adapter.toJson(list);
        }

        public String convertToDatabaseValue(List<ExtendedMetaData> list) {
            return serialize(list);
        }

        public static class Parser {
            public static List<ExtendedMetaData> parse(String json) throws IOException {
                return adapter.fromJson(json);
            }
        }
    }

    public static class OfferInfoListType {
        public static final JsonAdapter<List<OfferInfo>> adapter = OfferInfoConverter.offerInfoListType;

        public String serialize(List<OfferInfo> list) {
            return adapter.toJson(list);
        }

        public String convertToDatabaseValue(List<OfferInfo> list) {
            return serialize(list);
        }

        public static class Parser {
            public static List<OfferInfo> parse(String json) throws IOException {
                return adapter.fromJson(json);
            }
        }
    }

    public static class EmptyHolder {
    }

    /**
     * Describes the range of a ChannelBlock's program list replaced by one merge. Times are in
     * seconds, which is why toString multiplies them by 1000.
     */
    public static class DataDiff {
        public long startTime;
        public long endTime;
        /**
         * Number of items updated/added to/in the program list.
         */
        public int itemCount;
        /**
         * Number of items in the range after the merge. itemCount is set to the range's size
         * before it.
         */
        public int blockSize;
        /**
         * Index in the block's program list where the range begins.
         */
        public int startIndex;


        @Override
        public String toString() {
            // The printed end, startIndex + itemCount, is one past the last old item.
            return new StringBuilder("Data diff for Time: ")
                .append(TimeUtil.formatMillis("MMM dd", startTime * 1000L))
                .append(" ")
                .append(TimeUtil.formatHourMinute(startTime * 1000L))
                .append(" - ")
                .append(TimeUtil.formatHourMinute(endTime * 1000L))
                .append(" Range Modified starting at: ")
                .append(startIndex)
                .append(" to item ").append(startIndex + itemCount)
                .toString();
        }
    }
}
