/*
 * copies a ChannelData into flat public fields and fills in defaults where the source value is
 * null: an empty title, -1 for the channel number and timeshift duration, and false for the
 * timeshift and out-of-home flags. The constructor also scans the media list and keeps the first
 * entry whose artifact type is "dai", which daiMediaClass reads. Equality and hashing depend only
 * on id, so two items built from different data with the same id are equal.
 */
package d.a.a.a.b.epg;

import com.symerex.client.rest.data.ChannelData;
import com.symerex.client.rest.data.ExtendedMetaData;
import com.symerex.client.rest.data.MediaData;

import app.track.model.CollectionUtils;
import app.content.util.ContentUtils;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class ChannelItem {
    public ChannelData channelData;
    public String type;
    public String id;
    public String title;
    public String description;
    public String thumbnailId;
    public String mediaClass;
    public String mediaId;
    public String aspectRatio;
    public List<String> skuIds;
    public List<String> thumbnailFormats;
    public String network;
    public List<String> drmRights;
    public List<ExtendedMetaData> extendedMetadata;
    public long channelNumber;
    public boolean timeshiftEnabled;
    public long timeshiftDuration;
    public boolean outOfHomeEnabled;
    public List<MediaData> mediaList;
    public MediaData daiMedia;

    public ChannelItem(ChannelData data) {
        this.channelData = data;
        this.type = data.type;
        this.id = data.id;
        // a null name becomes "", so title is never null even when the source data has no name.
        this.title = data.name != null ? data.name : "";
        this.description = data.description;
        this.thumbnailId = data.thumbnail_id;
        this.mediaClass = data.media_class;
        this.mediaId = data.media_id;
        this.aspectRatio = data.media_aspect_ratio;
        this.skuIds = data.sku_ids;
        this.thumbnailFormats = data.thumbnail_formats;
        Long catchupDuration = data.catchup_duration;
        if (catchupDuration != null) {
            this.channelData.catchup_duration.longValue();
        }
        Boolean hasProgramData = data.has_program_data;
        if (hasProgramData != null) {
            hasProgramData.booleanValue();
        }
        Integer tunerPosition = data.tuner_position;
        if (tunerPosition != null) {
            this.channelData.tuner_position.intValue();
        }
        this.network = data.network;
        this.drmRights = data.drm_rights;
        this.extendedMetadata = data.extended_metadata_attribute;
        Long channelNumberValue = data.channel_number;
        // -1 stands for "no channel number". For example, a null channel_number gives
        // channelNumber -1 rather than 0.
        this.channelNumber = channelNumberValue != null ? channelNumberValue.longValue() : -1L;
        Boolean timeshift = data.is_timeshift_enabled;
        // a null flag counts as disabled, the same as an explicit false.
        this.timeshiftEnabled = timeshift != null && timeshift.booleanValue();
        Long timeshiftLength = data.timeshift_duration;
        this.timeshiftDuration = timeshiftLength != null ? timeshiftLength.longValue() : -1L;
        Boolean outOfHome = data.is_out_of_home_playback_enabled;
        this.outOfHomeEnabled = outOfHome != null && outOfHome.booleanValue();
        this.mediaList = data.media;
        // only the first matching entry is kept because of the break. With no "dai" entry, or an
        // empty or null list, daiMedia stays null.
        if (CollectionUtils.isNotEmpty((Collection) this.mediaList)) {
            Iterator<MediaData> it = this.mediaList.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                MediaData media = it.next();
                if (media.artifact_type.equals("dai")) {
                    this.daiMedia = media;
                    break;
                }
            }
        }
    }

    public String callSign() {
        // reads the value stored under the key "em_call_sign_ssi" in this channel's extended
        // metadata.
        return ContentUtils.getExtendedMetaValue("em_call_sign_ssi", this.extendedMetadata);
    }

    public String daiMediaClass() {
        MediaData mediaData = this.daiMedia;
        // returns "" instead of null when the constructor found no "dai" media entry.
        return mediaData != null ? mediaData.media_class : "";
    }

    @Override
    public boolean equals(Object o) {
        // compares ids only, so id must be non-null on this instance. hashCode uses the same
        // field, which keeps the two consistent.
        if (o instanceof ChannelItem) {
            ChannelItem channel = (ChannelItem) o;
            return this.id.equals(channel.id);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return this.id.hashCode();
    }
}
