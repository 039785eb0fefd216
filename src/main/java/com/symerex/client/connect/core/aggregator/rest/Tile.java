package com.symerex.client.connect.core.aggregator.rest;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.symerex.client.rest.data.ImageData;
import com.symerex.client.rest.data.OfferInfo;
import com.symerex.client.rest.data.ProgramData;
import com.symerex.client.rest.data.VideoOnDemandData;
import com.symerex.client.rest.data.sharedref.SharedRefMemberAsset;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Tile can travel through a Parcel, be built from JSON with Gson, or be built from ProgramData or
 * VideoOnDemandData. Equality and hash use only ref_id, so two tiles with the same ref_id count as
 * one set entry or map key whatever their other fields hold.
 */
public class Tile implements Parcelable {

    // ************** [Tile member variables] *****************************
    public static final Creator<Tile> CREATOR = new Creator<Tile>() {
        public Tile createFromParcel(Parcel inParcel) {
            return new Tile(inParcel);
        }

        public Tile[] newArray(int size) {
            return new Tile[size];
        }
    };

    public static final String TYPE_ATTRIBUTE_KEY = "type";
    public static final String NAME_ATTRIBUTE_KEY = "name";
    public static final String PROVIDER_ATTRIBUTE_KEY = "provider";
    public static final String DESCRIPTION_ATTRIBUTE_KEY = "description";
    public static final String PRICE_ATTRIBUTE_KEY = "price";
    public static final String GENRE_ATTRIBUTE_KEY = "genre";
    public static final String OFFER_IDS_ATTRIBUTE_KEY = "offer_ids";

    public List<String> provider_networks;
    public String ref_id;
    public String ref_type;
    public int display_position;
    public String name;
    public String description;
    public String thumbnail_id;
    public List<String> thumbnail_format_list;
    public List<ImageData> images;    // Images of this asset
    public List<String> category;    // Category of this asset
    public List<String> genre_list;    // genre of this asset
    public List<String> sku_ids;
    public String network;
    public String series_id;
    public String external_url;
    public long start_time;
    public long end_time;
    public int duration;
    public String offer_type;
    public String em_format;
    public String start_of_availability;
    public String child_protection_rating;
    public String original_air_date;
    public String em_artist_name;
    public String series_name;
    public List<OfferInfo> offers;
    public boolean is_catchup_enabled; // checkup if catchup enabled
    public boolean is_startover_enabled; // checkup if startover enabled
    public String year;
    public String episode_number;
    public String season_number;
    public String media_class;
    public String media_id;
    public long channel_number;
    public String channel_id;
    public List<String> actors_list;
    public String audio_lang;
    public String shared_ref_id;
    public String metadata_root_id;
    /**
     * These two lists are the shared immutable empty lists, so assign a new list rather than
     * adding to them. Being field initializers, they hold this value after every constructor,
     * including the Parcel one.
     */
    public List<ExtendedMetadata> extended_metadata_attributes = Collections.emptyList();
    public List<SharedRefMemberAsset> assets = Collections.emptyList();
    // Tile expire
    public long expires;

    /****
     * Construct for Tile
     */
    public Tile() {
        ref_id = "";
        ref_type = "";
        display_position = 0;
        name = "";
        description = "";
        thumbnail_id = "";
        thumbnail_format_list = new ArrayList<>();
        images = new ArrayList<>();
        category = new ArrayList<>();
        genre_list = new ArrayList<>();
        sku_ids = new ArrayList<>();
        network = "";
        provider_networks = new ArrayList<>();
        series_id = "";
        external_url = "";
        start_time = 0;
        end_time = 0;
        duration = 0;
        offer_type = "";
        em_format = "";
        start_of_availability = "";
        child_protection_rating = "";
        original_air_date = "";
        em_artist_name = "";
        series_name = "";
        offers = new ArrayList<>(0);
        is_catchup_enabled = false;
        is_startover_enabled = false;
        year = "";
        episode_number = "";
        season_number = "";
        media_class = "";
        media_id = "";
        channel_number = 0;
        channel_id = "";
        actors_list = new ArrayList<>();
        audio_lang = "";
        shared_ref_id = "";
        metadata_root_id = "";
        expires = 0;
    }

    /****
     * Construct for Tile from ProgramData
     *
     * @param data program data
     */
    public Tile(ProgramData data) {
        // Starts from the no-argument defaults. Only the identity, channel, timing, catchup and
        // startover flags and expiry are copied; every other field stays empty or zero.
        this();

        this.ref_id = data.id;
        this.ref_type = "program";
        this.shared_ref_id = data.shared_ref_id;
        this.metadata_root_id = data.metadata_root_id;
        this.channel_id = data.channel_id;
        this.start_time = data.start_time;
        this.end_time = data.end_time;
        this.is_catchup_enabled = data.is_catchup_enabled;
        this.is_startover_enabled = data.is_startover_enabled;
        this.expires = data.expires;

    }

    /****
     * Construct for Tile to get shared_ref_id or metadata_root_id from VOD
     *
     * @param data VOD data
     */
    public Tile(VideoOnDemandData data) {
        // Starts from the no-argument defaults. VOD has no channel or timing here, so start_time
        // and end_time stay 0.
        this();

        this.ref_id = data.id;
        this.ref_type = "vod";
        this.shared_ref_id = data.shared_ref_id;
        this.metadata_root_id = data.metadata_root_id;
        this.expires = data.expires;

    }

    /****
     * Construct for Tile to read back from parcelable method
     *
     * @param inParcel
     */
    public Tile(Parcel inParcel) {
        ref_id = inParcel.readString();
        ref_type = inParcel.readString();
        display_position = inParcel.readInt();

        name = inParcel.readString();
        description = inParcel.readString();
        thumbnail_id = inParcel.readString();
        thumbnail_format_list = inParcel.createStringArrayList();
        category = inParcel.createStringArrayList();
        genre_list = inParcel.createStringArrayList();
        sku_ids = inParcel.createStringArrayList();
        network = inParcel.readString();
        provider_networks = inParcel.createStringArrayList();
        series_id = inParcel.readString();
        external_url = inParcel.readString();
        start_time = inParcel.readLong();
        end_time = inParcel.readLong();
        duration = inParcel.readInt();
        offer_type = inParcel.readString();
        em_format = inParcel.readString();
        start_of_availability = inParcel.readString();
        child_protection_rating = inParcel.readString();
        original_air_date = inParcel.readString();
        em_artist_name = inParcel.readString();
        series_name = inParcel.readString();
        year = inParcel.readString();
        episode_number = inParcel.readString();
        season_number = inParcel.readString();
        media_class = inParcel.readString();
        media_id = inParcel.readString();
        channel_number = inParcel.readLong();
        channel_id = inParcel.readString();
        audio_lang = inParcel.readString();
        shared_ref_id = inParcel.readString();
        metadata_root_id = inParcel.readString();

        // The flags were written with writeValue, which boxes them, so they come back as Boolean
        // and are unboxed here. The writer boxes primitive fields, so the value read is never
        // null.
        is_catchup_enabled = (Boolean) inParcel.readValue(Boolean.class.getClassLoader());
        is_startover_enabled = (Boolean) inParcel.readValue(Boolean.class.getClassLoader());
        expires = inParcel.readLong();
    }

    /**
     * Create a Tile from its JSON representation
     *
     * @param in input json string
     * @return Tile instance
     */
    public static Tile fromJsonString(String in) {
        // Fields absent from the JSON keep the no-argument defaults, but explicit JSON nulls
        // overwrite them.
        Gson parser = new Gson();
        return parser.fromJson(in, Tile.class);
    }

    /**
     * To check the equality of Tile
     *
     * @param obj tile object
     * @return true if both tiles have the same ref_id, false otherwise.
     */
    @Override
    public boolean equals(Object obj) {
        // Only ref_id takes part, matching hashCode; keep the two in step.
        String objRefId = ((Tile) obj).ref_id;
        return ref_id.equals(objRefId);
    }

    /**
     * Find the extended metadata value by name.
     *
     * @param name The name of extended metadata property
     * @return the value in String format
     */
    public String getExtendedProperty(String name) {
        // Names match ignoring case, and the first match wins if several attributes share a name.
        // No match gives null.
        for (ExtendedMetadata attr : this.extended_metadata_attributes) {
            if (attr.field_name.equalsIgnoreCase(name)) {
                return attr.field_value;
            }
        }
        return null;
    }

    /**
     * Find the extended metadata value by name with default.
     *
     * @param name         The name of extended metadata property
     * @param defaultValue The default value if property not exist
     * @return the value in String format
     */
    public String getExtendedProperty(String name, String defaultValue) {
        // defaultValue is returned only when no name matches; a matching attribute whose value is
        // null still returns null.
        for (ExtendedMetadata attr : this.extended_metadata_attributes) {
            if (attr.field_name.equalsIgnoreCase(name)) {
                return attr.field_value;
            }
        }
        return defaultValue;
    }

    /**
     * Get Offer info
     *
     * @return OfferInfo object
     */
    public OfferInfo getOfferInfo() {
        // Only the first offer is used; an empty list gives null.
        return this.offers.isEmpty() ? null : this.offers.get(0);
    }

    /****
     * Get hashcode for Tile
     *
     * @return hashcode for Tile
     */
    @Override
    public int hashCode() {
        // Must stay in step with equals, which also uses only ref_id.
        return ref_id.hashCode();
    }

    /**
     * Get JSON representation of object
     *
     * @return JSON string
     */
    public String toJsonString() {
        // Serializes every field, including those writeToParcel leaves out.
        Gson parser = new GsonBuilder().create();
        return parser.toJson(this);
    }

    /**
     * Describes the kinds of special objects contained in this Parcelable instance's marshaled representation.
     *
     * @return a bitmask indicating the set of special object types marshaled by the Parcelable
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /****
     * Method of Parcelable, Flatten tile object to parcel
     *
     * @param targetParcel The Parcel in which the object should be written.
     * @param flags        Additional flags about how the object should be written.
     */
    @Override
    public void writeToParcel(Parcel targetParcel, int flags) {
        // This write order is the layout Tile(Parcel) reads back; keep both sequences identical.
        targetParcel.writeString(ref_id);
        targetParcel.writeString(ref_type);
        targetParcel.writeInt(display_position);
        targetParcel.writeString(name);
        targetParcel.writeString(description);
        targetParcel.writeString(thumbnail_id);
        targetParcel.writeStringList(thumbnail_format_list);
        targetParcel.writeStringList(category);
        targetParcel.writeStringList(genre_list);
        targetParcel.writeStringList(sku_ids);
        targetParcel.writeString(network);
        targetParcel.writeStringList(provider_networks);
        targetParcel.writeString(series_id);
        targetParcel.writeString(external_url);
        targetParcel.writeLong(start_time);
        targetParcel.writeLong(end_time);
        targetParcel.writeInt(duration);
        targetParcel.writeString(offer_type);
        targetParcel.writeString(em_format);
        targetParcel.writeString(start_of_availability);
        targetParcel.writeString(child_protection_rating);
        targetParcel.writeString(original_air_date);
        targetParcel.writeString(em_artist_name);
        targetParcel.writeString(series_name);
        targetParcel.writeString(year);
        targetParcel.writeString(episode_number);
        targetParcel.writeString(season_number);
        targetParcel.writeString(media_class);
        targetParcel.writeString(media_id);
        targetParcel.writeLong(channel_number);
        targetParcel.writeString(channel_id);
        targetParcel.writeString(audio_lang);
        targetParcel.writeString(shared_ref_id);
        targetParcel.writeString(metadata_root_id);

        // Written with writeValue, so the reader uses readValue; changing to writeInt needs the
        // matching change in Tile(Parcel).
        targetParcel.writeValue(is_catchup_enabled);
        targetParcel.writeValue(is_startover_enabled);
        targetParcel.writeLong(expires);
    }

    /**
     * Enum for external type.
     */
    public enum ExternalType {
        /**
         * getName returns this lowercase string, not the constant's own name().
         */
        SERVICE("service"),
        UNKNOWN("");

        public String name;

        ExternalType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

    }


}
