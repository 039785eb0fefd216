/*
 * Holds the content fields of an analytics payload as public strings that Gson writes under
 * snake_case keys, and fills them from whichever source the caller has: a channel with a program,
 * an on-demand item with its series, a generic ContentData, a recording, or a DalnoVik. Each full
 * update first restores the defaults from resetContentInfo, so no value from the previous content
 * survives. The recording and DalnoVik overloads convert their input to ContentData, run the
 * ContentData update, then overwrite recording-specific fields. The five-argument update instead
 * patches recording fields onto whatever is already filled. Most fields fall back to "NA" when a
 * source value is empty, and equals and hashCode cover all 25 fields.
 */
package com.symerex.client.connect.core.log.event.payload;

import com.google.gson.annotations.SerializedName;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.connect.core.recording.RecordingUtils;
import com.symerex.client.rest.data.ProgramData;
import com.symerex.client.rest.data.Recording;
import com.symerex.client.rest.data.SeriesData;
import com.symerex.client.rest.data.DalnoVik;
import com.symerex.client.rest.data.VideoOnDemandData;
import com.symerex.client.rest.data.sharedref.SharedRefBaseObject;

import app.analytics.CachedJsonObject;
import app.analytics.RemoteLogHub;
import d.a.a.a.b.epg.ChannelItem;
import app.content.AppUtils;
import app.track.model.CollectionUtils;
import app.content.util.ContentUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;

public class ContentInfo extends CachedJsonObject {

    @SerializedName("content_name")
    public String ContentName;

    @SerializedName("asset_id")
    public String AssetID;
    
    /**
     * Holds one channel title, or for a DalnoVik the titles of every resolved channel joined into
     * one string.
     */
    @SerializedName("channel_name")
    public String LiveChannelName;
    
    @SerializedName("program_id")
    public String ProgramID;
    
    @SerializedName("media_id")
    public String MediaID;
    
    @SerializedName("genre")
    public String GenreLAV;

    @SerializedName("content_network")
    public String ContentNetwork;
    
    @SerializedName("content_provider_id")
    public String ContentProviderID;
    
    /**
     * Set by this class to "Live (Movie)", "Live (Show)", their "Live - Recording" variants,
     * "LIVE", "VOD", or "NA" for shared references.
     */
    @SerializedName("content_type")
    public String ContentType_2;
    
    @SerializedName("series_name")
    public String SeriesName;
    
    @SerializedName("series_id")
    public String SeriesID;
    
    /**
     * Duration as a decimal string: "0" for channel and program content, end minus start time for
     * a recording, the on-demand or series duration, or "NA - Series" for a DalnoVik; empty after
     * a reset.
     */
    @SerializedName("content_duration")
    public String ContentDuration;
    
    /**
     * The sort source passed to the ContentData update, or Source.ORGANIC's label when that is
     * empty; the channel and on-demand overloads always write the ORGANIC label.
     */
    @SerializedName("content_sort_source")
    public String ContentOrderingSource;
	
	@SerializedName("asset_type")
    public String AssetType;
	
	@SerializedName("recording_id")
    public String RecordingID;
	
	@SerializedName("recording_type")
    public String RecordingType;
	
	/**
	 * Written as "yes" or "no" once a series check runs and left empty otherwise, because several
	 * paths assign it only under a condition.
	 */
	@SerializedName("series_recording")
    public String IsDalnoVik;
	
	@SerializedName("recording_options_episodes")
    public String RecordingOptionEpisodes;
	
	@SerializedName("recording_options_channels")
    public String RecordingOptionChannels;

    /**
     * When the source has no shared reference id, the update paths build "mobi:" plus the program,
     * on-demand or content id, e.g. program id "123" gives "mobi:123".
     */
    @SerializedName("shared_ref_id")
    public String SharedRefID;
    
    /**
     * Chosen at the end of the ContentData update from the data source type; the channel and
     * on-demand overloads keep the static-sort default from the reset.
     */
    @SerializedName("referrer_source")
    public String RefererSource;

    @SerializedName("recording_options_extra_time")
    public String RecordingOptionExtraTime;
    
    @SerializedName("referrer_category")
    public String ReferrerCategory;
    
    @SerializedName("referrer_module_id")
    public String ReferrerModuleID;
    
    @SerializedName("referrer_module_position")
    public String ReferrerModulePosition;

    /**
     * Starts every instance from the same defaults, so a freshly built object serializes default
     * strings rather than nulls.
     */
    public ContentInfo() {
        resetContentInfo();
    }   

    /**
     * Value equality over all 25 fields declared here, requiring the exact same class; a field
     * added to the class has to be added here and in hashCode to keep the two consistent.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (o == null || ContentInfo.class != o.getClass()) return false;

        ContentInfo that = (ContentInfo) o;

        if (!Objects.equals(ContentName, that.ContentName)) return false;
        if (!Objects.equals(AssetID, that.AssetID)) return false;
        if (!Objects.equals(LiveChannelName, that.LiveChannelName)) return false;
        if (!Objects.equals(ProgramID, that.ProgramID)) return false;
        if (!Objects.equals(MediaID, that.MediaID)) return false;
        if (!Objects.equals(GenreLAV, that.GenreLAV)) return false;
        if (!Objects.equals(ContentNetwork, that.ContentNetwork)) return false;
        if (!Objects.equals(ContentProviderID, that.ContentProviderID)) return false;
        if (!Objects.equals(ContentType_2, that.ContentType_2)) return false;
        if (!Objects.equals(SeriesName, that.SeriesName)) return false;
        if (!Objects.equals(SeriesID, that.SeriesID)) return false;
        if (!Objects.equals(ContentDuration, that.ContentDuration)) return false;
        if (!Objects.equals(ContentOrderingSource, that.ContentOrderingSource)) return false;
        if (!Objects.equals(AssetType, that.AssetType)) return false;
        if (!Objects.equals(IsDalnoVik, that.IsDalnoVik)) return false;
        if (!Objects.equals(RecordingID, that.RecordingID)) return false;
        if (!Objects.equals(RecordingType, that.RecordingType)) return false;
        if (!Objects.equals(RecordingOptionEpisodes, that.RecordingOptionEpisodes)) return false;
        if (!Objects.equals(RecordingOptionChannels, that.RecordingOptionChannels)) return false;
        if (!Objects.equals(RecordingOptionExtraTime, that.RecordingOptionExtraTime)) return false;
        if (!Objects.equals(SharedRefID, that.SharedRefID)) return false;
        if (!Objects.equals(RefererSource, that.RefererSource)) return false;
        if (!Objects.equals(ReferrerCategory, that.ReferrerCategory)) return false;
        if (!Objects.equals(ReferrerModuleID, that.ReferrerModuleID)) return false;
        return Objects.equals(ReferrerModulePosition, that.ReferrerModulePosition);

    }

    @Override
    public int hashCode() {
        return Objects.hash(ContentName, AssetID, LiveChannelName, ProgramID, MediaID, GenreLAV, ContentNetwork, ContentProviderID, ContentType_2, SeriesName, SeriesID, ContentDuration, ContentOrderingSource, AssetType, IsDalnoVik, RecordingID, RecordingType, RecordingOptionEpisodes, RecordingOptionChannels, RecordingOptionExtraTime, SharedRefID, RefererSource, ReferrerCategory, ReferrerModuleID, ReferrerModulePosition);
    }

    /**
     * On-demand tiles go through the on-demand overload with no series. For recommendation,
     * marketing and recently-recorded sources the ContentData overload runs on RemoteLogHub's
     * shared contentInfo, with the tile label as sort source; any other source updates this object
     * with an empty source, which ends as "Organic".
     */
    public void fillTileSelectedContentInfo(ContentData contentData){
        if(contentData.isVod()) {
            update(contentData.vod, null);
        }else {
            if (contentData.dataSourceType == ContentDataSource.Type.PROFILE_RECOMMENDATION) {
                 RemoteLogHub.getInstance().contentInfo.update(contentData, "Recommendation Tile");
             }else if (contentData.dataSourceType == ContentDataSource.Type.MARKETING) {
                RemoteLogHub.getInstance().contentInfo.update(contentData, "Marketing Tile");
            } else if (contentData.dataSourceType == ContentDataSource.Type.RECENTLY_RECORDED) {
                RemoteLogHub.getInstance().contentInfo.update(contentData, "Recording Tile");
            } else {
                update(contentData, "");
            }
        }
    }

    /**
     * Restores all 25 fields: "NA" for most, empty for ContentDuration, IsDalnoVik,
     * RecordingOptionExtraTime and ReferrerModulePosition, and the static-sort label for
     * RefererSource. Being final, it cannot be overridden by a subclass even though the
     * constructor calls it.
     */
    public final void resetContentInfo(){
        ContentName = "NA";
        AssetID = "NA";
        LiveChannelName = "NA";
        ProgramID = "NA";
        MediaID = "NA";
        GenreLAV = "NA";
        ContentNetwork = "NA";
        ContentProviderID = "NA";
        ContentType_2 = "NA";
        SeriesName = "NA";
        SeriesID = "NA";
        ContentDuration = "";
        ContentOrderingSource = "NA";
        AssetType = "NA";
        SharedRefID = "NA";
        RefererSource = "Static Sort (Mobi)";
        IsDalnoVik = "";
        RecordingID = "NA";
        RecordingType = "NA";
        RecordingOptionEpisodes = "NA";
        RecordingOptionChannels = "NA";
        RecordingOptionExtraTime = "";

        ReferrerCategory = "NA";
        ReferrerModuleID = "NA";
        ReferrerModulePosition = "";
    }

    /**
     * Fills live content. The program part runs first and the channel part second, so when both
     * are given the channel's title, media id and network replace anything derived from the
     * program; name, content type and asset type come from the channel only when program is null.
     * With both arguments null only the duration and sort source at the end are set.
     */
    public void update(ChannelItem channel, ProgramData program) {
        resetContentInfo();

        if (program != null) {
            // The program's own channel is looked up only for its title; if the lookup fails the
            // name stays "NA" unless the channel argument sets it below.
            ChannelItem contentItem = AppManager.coreManager.getChannelManager().getChannelById(program.channel_id);

            ContentName = program.name;
            AssetType = program.type;
            LiveChannelName = contentItem != null ? contentItem.title : "NA";
            ProgramID = program.id;
            // A category containing "movies" gives "Live (Movie)"; anything else gives "Live
            // (Show)".
            ContentType_2 = program.category.contains("movies") ? "Live (Movie)" : "Live (Show)";

            SeriesName = CollectionUtils.isNotEmpty(program.series_name) ? program.series_name : "NA";
            SeriesID = CollectionUtils.isNotEmpty(program.series_id) ? program.series_id : "NA";
            // The provider networks are joined into one string here; a non-null channel below
            // replaces this with its single network.
            ContentNetwork = CollectionUtils.joinList(program.provider_networks);
            GenreLAV = CollectionUtils.joinList(program.genre_list);
            GenreLAV = CollectionUtils.isNotEmpty(GenreLAV) ? GenreLAV : "NA";
            SharedRefID = CollectionUtils.isEmpty(program.shared_ref_id) ? new StringBuilder("mobi:").append(program.id).toString() : program.shared_ref_id;

            // Either 'yes' or 'no' for series
            if(CollectionUtils.isNotEmpty(program.series_id) && RecordingUtils.instance.isProgramRecorded(program)){
                // This runs only for a recorded program with a series id; otherwise IsDalnoVik
                // keeps its empty default, so the field can end in three states.
                IsDalnoVik = RecordingUtils.instance.isSeriesScheduledOnChannel(program.series_id, program.channel_id) ? "yes" : "no";
            } 
        }
        
        if (channel != null) {
            AssetID = channel.id;
            if(program == null){
                ContentName = channel.title;
                ContentType_2 = "LIVE";
                AssetType = channel.type;
            }
            LiveChannelName = channel.title;
            MediaID = channel.mediaId;
            ContentNetwork = channel.network;
        }
		
        // Duration "0" and the ORGANIC label are written on every call, even when both arguments
        // are null.
        ContentDuration = "0";
        ContentOrderingSource =  ContentInfo.Source.ORGANIC.mValue;
	}

    /**
     * Fills on-demand content. Series values, applied second, replace the item's series id, name
     * and duration when a series is given; an empty joined genre becomes "NA".
     */
    public void update(VideoOnDemandData vod, 
                       SeriesData series) {
        resetContentInfo();
        
        if(vod != null){
            ContentName = vod.name;
            AssetID = vod.id;
            ProgramID = vod.id;
            AssetType = vod.type;
            MediaID = vod.media_id;
            GenreLAV = CollectionUtils.joinList(vod.genre_list);
            GenreLAV = CollectionUtils.isNotEmpty(GenreLAV) ? GenreLAV : "NA";
            ContentNetwork = vod.network;
            ContentProviderID = vod.provider_id;
            // Unboxes duration, so the item must carry a non-null duration.
            ContentDuration = Long.toString(vod.duration.longValue());
            ContentType_2 = "VOD";
            SeriesID = CollectionUtils.isNotEmpty(vod.series_id) ? vod.series_id : "NA";
            SeriesName = CollectionUtils.isNotEmpty(vod.series_name) ? vod.series_name : "NA";
            SharedRefID = CollectionUtils.isEmpty(vod.shared_ref_id) ? new StringBuilder("mobi:").append(vod.id).toString() : vod.shared_ref_id;
        }
        
        if(series != null){
            SeriesID = CollectionUtils.isNotEmpty(series.id) ? series.id : "NA";
            SeriesName = CollectionUtils.isNotEmpty(series.name) ? series.name : "NA";
            // Replaces the item's duration with the series' latest_duration, which must also be
            // non-null.
            ContentDuration = Long.toString(series.latest_duration.longValue());
        }
		
        ContentOrderingSource =  ContentInfo.Source.ORGANIC.mValue;
    }

    /**
     * Main fill path, also reached through the recording and DalnoVik overloads. After the reset
     * it takes the first matching source in order: a shared reference, a recording, a DalnoVik, a
     * channel or program, then a series, an on-demand item or plain content data. The closing
     * steps normalize the genre, set the sort source and pick the referrer label for every branch.
     */
    public void update(ContentData contentData, String contentSortSource) {
        resetContentInfo();
        
        AssetID = contentData.contentId;
        ContentName = contentData.title;
        AssetType = contentData.refType;
        boolean isMovie = contentData.contentType == ContentData.ContentType.MOVIE;
        // Movie or show is decided once here; most branches below overwrite the content type, but
        // the recording branch keeps this value unless the content is on air.
        ContentType_2 = isMovie ? "Live (Movie)" : "Live (Show)";
        
        // refType is dereferenced, so it must be non-null. A shared reference is given no content
        // type, hence "NA".
        if (contentData.refType.equals("shared_ref")) {
            ContentType_2 = "NA";
            SharedRefBaseObject sharedRefObject = contentData.sharedRefObject;

            if (sharedRefObject != null) {
                ContentNetwork = CollectionUtils.isNotEmpty(sharedRefObject.network) ? sharedRefObject.network : "NA";
                GenreLAV = CollectionUtils.joinList(sharedRefObject.genre_list);
                SeriesID = CollectionUtils.isNotEmpty(sharedRefObject.series_id) ? sharedRefObject.series_id : "NA";
                SeriesName = CollectionUtils.isNotEmpty(sharedRefObject.series_name) ? sharedRefObject.series_name : "NA";
                SharedRefID = CollectionUtils.isNotEmpty(sharedRefObject.id) ? sharedRefObject.id : "NA";
                
                // The series flag is computed only when the shared reference has a series id and
                // at least one recording exists for it; the flag then reports whether the series
                // has any recordings.
                if(CollectionUtils.isNotEmpty(sharedRefObject.series_id)
                        && RecordingUtils.instance.getFirstRecordingForSharedRef(sharedRefObject.id) != null){
                    // Either 'yes' or 'no' for series
                    IsDalnoVik = RecordingUtils.instance.hasSeriesRecordings(sharedRefObject.series_id) ? "yes" : "no";
                }
            }
        } else {
            Recording recording = contentData.recording;

            if (recording != null) {
                // Duration is the recording's end minus start time, e.g. start 1000 and end 4600
                // give "3600".
                ContentDuration = Long.toString(recording.recording_end_time - recording.recording_start_time);
                MediaID = recording.media_id;
                GenreLAV = CollectionUtils.joinList(recording.genre_list);
                SeriesName = CollectionUtils.isNotEmpty(recording.series_name) ? recording.series_name : "NA";
                SeriesID = CollectionUtils.isNotEmpty(recording.series_id) ? recording.series_id : "NA";
                
                if (contentData.isOnAir()) {
                    ContentType_2 = isMovie ? "Live - Recording (Movie)" : "Live - Recording (Show)";
                }

                // The asset is reported as the recording's channel id with type "program", while
                // ProgramID carries the recorded program.
                RecordingOptionExtraTime = recording.post_roll_duration;
                AssetID = recording.channel_id;
                AssetType = "program";
                ProgramID = recording.program_id;
                // Unlike the other paths this always writes "yes" or "no": an empty series id
                // gives "no" without calling hasSeriesRecordings.
                IsDalnoVik = CollectionUtils.isNotEmpty(recording.series_id) && RecordingUtils.instance.hasSeriesRecordings(recording.series_id) ? "yes" : "no";
                
                // The channel name stays "NA" when the recording's channel is not found.
                ChannelItem channel = AppManager.coreManager.getChannelManager().getChannelById(recording.channel_id);
                if(channel != null){
                    LiveChannelName = channel.title;
                }
                
                SharedRefID = CollectionUtils.isEmpty(recording.shared_ref_id) ? new StringBuilder("mobi:").append(recording.program_id).toString() : recording.shared_ref_id;
            } else {
                // A DalnoVik without a recording is reported as live, always with IsDalnoVik
                // "yes".
                DalnoVik dalnoVik = contentData.dalnoVik;

                if (dalnoVik != null) {
                    SeriesName = CollectionUtils.isNotEmpty(dalnoVik.name) ? dalnoVik.name : "NA";
                    SeriesID = CollectionUtils.isNotEmpty(dalnoVik.series_id) ? dalnoVik.series_id : "NA";
                    ContentType_2 = "LIVE";
                    RecordingOptionExtraTime = dalnoVik.post_roll_duration;
                    AssetID = dalnoVik.channel_id;
                    AssetType = "program";
                    IsDalnoVik = "yes";
                    ChannelItem channel = AppManager.coreManager.getChannelManager().getChannelById(dalnoVik.channel_id);
                    
                    if(channel != null){
                        LiveChannelName = channel.title;
                        ContentNetwork = channel.network == null ? "NA" : channel.network; // Network may be null, use "NA" instead
                    }
                    
                } else {
                    // Channel and program items share the live handling; the channel name is kept
                    // in a local and written once at the end, so the "NA" fallback holds when a
                    // program's channel cannot be found.
                    if (contentData.dataType == ContentData.Type.CHANNEL || contentData.dataType == ContentData.Type.PROGRAM) {
                        ContentType_2 = "LIVE";
                        String liveChannelName = "NA";
                        
                        // For a channel item the item's title is the channel name.
                        if(contentData.dataType == ContentData.Type.CHANNEL){
                            liveChannelName = contentData.title;
                            ChannelItem channel = contentData.channelInfo;
                            
                            if(channel != null){
                                MediaID = channel.mediaId;
                                ContentNetwork = channel.network;
                            }
                        } else{                            
                            ProgramID = contentData.contentId;
                            ProgramData program = contentData.program;
                            
                            if(program != null){
                                // Same fallback as the other paths: "mobi:" plus the program id
                                // when the program has no shared reference id.
                                SharedRefID = CollectionUtils.isNotEmpty(contentData.program.shared_ref_id) ? contentData.program.shared_ref_id : new StringBuilder("mobi:").append(contentData.program.id).toString();
                                GenreLAV = CollectionUtils.joinList(contentData.program.genre_list);
                                ContentNetwork = CollectionUtils.joinList(contentData.program.provider_networks);
                                
                                ChannelItem channel = AppManager.coreManager.getChannelManager().getChannelById(contentData.program.channel_id);
                                if(channel != null){
                                    liveChannelName = channel.title;
                                    MediaID = channel.mediaId;
                                }
                                
                                // Only recorded episodes get a series flag, checked with the
                                // content's series id on the program's channel.
                                if(contentData.contentType == ContentData.ContentType.EPISODE && RecordingUtils.instance.isProgramRecorded(contentData.program)){
                                    // Either 'yes' or 'no' for series
                                    IsDalnoVik = RecordingUtils.instance.isSeriesScheduledOnChannel(contentData.seriesId, contentData.program.channel_id) ? "yes" : "no";
                                }
                            }
                        }
                        
                        LiveChannelName = liveChannelName;
                        SeriesID = CollectionUtils.isNotEmpty(contentData.seriesId) ? contentData.seriesId : "NA";
                        SeriesName = CollectionUtils.isNotEmpty(contentData.getSubtitle()) ? contentData.getSubtitle() : "NA";
                        // Series fields and a zero duration are written for both channel and
                        // program items, replacing anything set above.
                        ContentDuration = "0";
                    } else {
                        // Left unassigned here; each of the three branches below assigns it before
                        // its use at the end.
                        String contentProviderId;

                        // A SERIES item without its series data falls through to the on-demand or
                        // plain branch.
                        if (contentData.dataType == ContentData.Type.SERIES && contentData.series != null) {
                            SeriesData seriesData = contentData.series;
                            contentProviderId = seriesData.provider_id;
                            SeriesName = CollectionUtils.isNotEmpty(seriesData.name) ? seriesData.name : "NA";
                            SeriesID = CollectionUtils.isNotEmpty(seriesData.id) ? seriesData.id : "NA";
                            // Unboxes latest_duration, so the series data must carry one.
                            ContentDuration = Long.toString(seriesData.latest_duration.longValue());
                            GenreLAV = CollectionUtils.joinList(seriesData.genre_list);
                            // This branch always builds the id from the content id, with no check
                            // for a shared reference id.
                            SharedRefID = new StringBuilder("mobi:").append(contentData.contentId).toString();
                            ContentNetwork = seriesData.network;
                            
                            // Only "yes" is ever written here; with no series recordings the flag
                            // keeps its empty default rather than "no".
                            if(CollectionUtils.isNotEmpty(seriesData.id) && RecordingUtils.instance.hasSeriesRecordings(seriesData.id)){
                                IsDalnoVik = "yes";
                            }
                        } else if (contentData.vod != null) {
                            VideoOnDemandData vodData = contentData.vod;
                            contentProviderId = vodData.provider_id;
                            ContentDuration = Long.toString(vodData.duration.longValue());
                            MediaID = vodData.media_id;
                            GenreLAV = CollectionUtils.joinList(vodData.genre_list);
                            ContentNetwork = vodData.network;
                            SeriesID = CollectionUtils.isNotEmpty(vodData.series_id) ? vodData.series_id : "NA";
                            SeriesName = CollectionUtils.isNotEmpty(vodData.series_name) ? vodData.series_name : "NA";
                            SharedRefID = CollectionUtils.isNotEmpty(vodData.shared_ref_id) ? vodData.shared_ref_id : new StringBuilder("mobi:").append(vodData.id).toString();
                        } else {
                            SeriesID = CollectionUtils.isNotEmpty(contentData.seriesId) ? contentData.seriesId : "NA";
                            SeriesName = CollectionUtils.isNotEmpty(contentData.getSubtitle()) ? contentData.getSubtitle() : "NA";
                            ContentNetwork = CollectionUtils.isNotEmpty(contentData.sourceName) ? contentData.sourceName : "NA";
                            
                            if(CollectionUtils.isNotEmpty(contentData.seriesId) && RecordingUtils.instance.hasSeriesRecordings(contentData.seriesId)){
                                IsDalnoVik = "yes";
                            }
                            contentProviderId = "NA";
                        }

                        // Every item reaching this branch is reported as on-demand, including
                        // plain content data without series or on-demand details.
                        ContentType_2 = "VOD";
                        // An empty or null provider id becomes "NA"; the plain branch already
                        // passes "NA".
                        ContentProviderID = !CollectionUtils.isNotEmpty(contentProviderId) ? "NA" : contentProviderId;
                    }
                }
            }
        }
        
        // Genre is normalized once here because several branches assign a joined list; when the
        // join yields an empty string the field ends as "NA".
        GenreLAV = CollectionUtils.isNotEmpty(GenreLAV) ? GenreLAV : "NA";
        // An empty or null sort source becomes Source.ORGANIC's label, which is how callers
        // passing "" end with "Organic".
        ContentOrderingSource = !CollectionUtils.isNotEmpty(contentSortSource) ? ContentInfo.Source.ORGANIC.mValue : contentSortSource;

        // Set referrer source details
        ContentDataSource.Type dataSourceType = contentData.dataSourceType;
        // Recommendation labels apply only when the app supports enhanced recommendations: profile
        // and related-to-recents sources share one label, popularity has its own, and any other
        // source, or any source with the feature off, gets the static-sort label. dataSourceType
        // is dereferenced, so it must be set.
        if (AppUtils.supportsEnhancedRecommendations()) {
            if (dataSourceType.equals(ContentDataSource.Type.PROFILE_RECOMMENDATION) || dataSourceType.equals(ContentDataSource.Type.RELATED_TO_RECENTS)) {
                RefererSource = "Content Recommendations (Vidora)";
            } else if (dataSourceType.equals(ContentDataSource.Type.POPULARITY_RECOMMENDATION)) {
                RefererSource = "Popularity (Vidora)";
            } else {
                RefererSource = "Static Sort (Mobi)";
            }
        } else {
            RefererSource = "Static Sort (Mobi)";
        }
    }
    
    /**
     * Reuses the ContentData path with no sort source, then overrides what differs for a
     * recording. AssetType ends as "channel" even though the delegated call set "program".
     * IsDalnoVik is replaced by the channel-specific series check.
     */
    public void update(Recording recording, String recordingType) {
        // This call resets every field first, so each assignment after it wins over the converted
        // content data.
        update(ContentUtils.recordingToContent(recording), "");
        AssetType = "channel";
            
        // An empty id keeps the "NA" left by the reset.
        if(CollectionUtils.isNotEmpty(recording.id)){
           RecordingID = recording.id;
        }
        
        RecordingOptionExtraTime = recording.post_roll_duration;
        // Falls back to "mobi:" plus the program id, e.g. program "77" gives "mobi:77".
        SharedRefID = CollectionUtils.isEmpty(recording.shared_ref_id) ? new StringBuilder("mobi:").append(recording.program_id).toString() : recording.shared_ref_id;

        // Either 'yes' or 'no' for series
        IsDalnoVik = RecordingUtils.instance.isSeriesScheduledOnChannel(recording.series_id, recording.channel_id) ? "yes" : "no";

        // An empty type keeps the "NA" default.
        if (CollectionUtils.isNotEmpty(recordingType)) {
            RecordingType = recordingType;
        }
	}
    
    /**
     * Fills a DalnoVik with its chosen channels. A null argument returns before any reset, so the
     * previously filled content stays in place.
     */
    public void update(DalnoVik dalnoVik, String recordingID, String recordingOptionChannels) {
        if (dalnoVik == null) {
            return;
        }
        
        // Runs the ContentData path first, then overrides the series flag and duration; a DalnoVik
        // always reports the literal duration "NA - Series".
        update(ContentUtils.dalnoVikToContentData(dalnoVik), "");
        IsDalnoVik = "yes";
        ContentDuration = "NA - Series";

        if(CollectionUtils.isNotEmpty(recordingID)){
            RecordingID = recordingID;
        }
        
        if (CollectionUtils.isNotEmpty(recordingOptionChannels)) {
            RecordingOptionChannels = recordingOptionChannels;
        }

        // Set channel and network details
        List<String> channelIds = CollectionUtils.splitList(recordingOptionChannels);
        // Channel names keep the order of the ids and may repeat; networks go into a set, so each
        // appears once but in no guaranteed order.
        ArrayList<String> channelNames = new ArrayList<>();
        HashSet<String> networks = new HashSet<>();
        
        // Ids with no known channel are skipped; if none resolve, LiveChannelName and
        // ContentNetwork keep what the ContentData path set.
        for (String channelId : channelIds) {
            ChannelItem channel = AppManager.coreManager.getChannelManager().getChannelById(channelId);
            
            if (channel != null) {
                channelNames.add(channel.title);
                networks.add(channel.network);
            }
        }
        
        if (CollectionUtils.hasItems(channelNames)) {
            LiveChannelName = CollectionUtils.joinList(channelNames);
        }
        
        if (CollectionUtils.hasItems(networks)) {
            ContentNetwork = CollectionUtils.joinList(new ArrayList<>(networks));
        }
        
        RecordingOptionExtraTime = dalnoVik.post_roll_duration;
        // allow_repeat_recording true gives "All", false gives "New Only".
        RecordingOptionEpisodes = dalnoVik.allow_repeat_recording ? "All" : "New Only";
    }
    
    /**
     * Patches recording details onto the content already filled, without a reset. Empty arguments
     * keep the current values, but IsDalnoVik is always overwritten.
     */
    public void update(String recordingID, boolean isDalnoVik, String recordingType, String sharedRefID, String postRollDuration){
        if(CollectionUtils.isNotEmpty(recordingID)){
            RecordingID = recordingID;
        }
        
        // The boolean maps to "yes" or "no", so after this call the flag is never empty.
        IsDalnoVik = isDalnoVik ? "yes" : "no";
        
        if(CollectionUtils.isNotEmpty(recordingType)){
            RecordingType = recordingType;
        }
        
        if(CollectionUtils.isNotEmpty(sharedRefID)){
            SharedRefID = sharedRefID;
        }
        
        if(CollectionUtils.isNotEmpty(postRollDuration)){
            RecordingOptionExtraTime = postRollDuration;
        }
    }
    
    /**
     * Labels for the content_sort_source field; ORGANIC's label is the default, and two of the
     * literal tile labels passed by fillTileSelectedContentInfo match MARKETING_TILE and
     * RECOMMENDATION_TILE.
     */
    public enum Source {    
        MARKETING_TILE("Marketing Tile"),
        RECOMMENDATION_TILE("Recommendation Tile"),
        RELATED_CONTENT("Related Content"),
        ORGANIC("Organic");

        public final String mValue;

        Source(String value) {
            mValue = value;
        }
    }
    
    /**
     * Display label for each referrer category, held in mValue.
     */
    public enum ReferrerCategoryType {
        SEARCH("Search"),
        DEVICE_SEARCH("Device Search"),
        FEATURE_PAGE("Feature Page"),
        BROWSE_MOVIES("Browse (Movies)"),
        BROWSE_SHOWS("Browse (Shows)"),
        NETWORK("Network"),
        LIVE_EPG("Live EPG"),
        CATCHUP_EPG("Catchup EPG"),
        RECORDINGS("Recordings"),
        RELATED_CONTENT("Related Content");
        
        public final String mValue;
        
        ReferrerCategoryType(String value) {
            mValue = value;
        }
    }
}
