/*
 * Maps named metadata tokens to small translator functions that pull one display string each out
 * of content, EPG program-item or program data, and exposes static lookup helpers over those maps.
 * A static initializer fills three private HashMaps with anonymous translators, then publishes
 * each as an unmodifiable map, so the maps are complete before any method of the class can run.
 * Callers pass a token and a data object to translateContent, translateChannel or translateProgram
 * (or their alias methods), which look up the translator and call it. Content translators mostly
 * walk a fixed priority chain of optional sub-objects (vod, series, program, tile, shared
 * reference), while channel and program translators first ask the widget cache for the channel's
 * current session data and fall back to the program's own fields.
 */
package com.symerex.client.connect.core.util.metadata;

import rx.functions.Func1;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.featureflags.FeatureFlags;
import com.symerex.client.connect.core.recording.RecordingUtils;
import com.symerex.client.rest.data.PrepaidBillingDetailsData;
import com.symerex.client.rest.data.ProgramData;
import com.symerex.client.rest.data.Recording;
import com.symerex.client.util.ServerClock;
import com.symerex.client.vending.VendingManager;
import com.symerex.client.vending.constants.VendingConstants;

import d.a.a.a.b.epg.ChannelItem;
import d.a.a.a.b.epg.ProgramItem;
import app.base.AppStrings;
import app.base.AppServices;
import app.content.AppUtils;
import app.content.FilterManager;
import app.content.TimeFormatter;
import app.content.WidgetDataCache;
import app.content.dictionary.Dictionary;
import app.content.dictionary.DictionaryLocale;
import app.data.tokens.TitleExtractor;
import app.localnow.session.SessionData;
import app.offers.PurchaseManager;
import app.vending.Offer;
import app.offer.vending.CachedPurchase;
import app.track.model.StringUtils;
import d.a.a.recents.RecentsEntry;
import app.subscribe.TimeUtil;
import app.content.util.ContentUtils;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import kotlin.Pair;

/**
 * Holds mappings from metadata tokens to the functions that read the matching values
 * from content, channel and program data, with a consistent interface for each data type.
 */
public class TokenTranslationMaps {

    /**
     * Token to translator for ContentData; read-only after class initialization, and
     * translateContent relies on every token it is given being a key here.
     */
    public static final Map<String, ContentTranslator> contentTranslators;
    /**
     * Token to translator for ProgramItem values; filled in the same static block as the other
     * maps.
     */
    public static final Map<String, ChannelTranslator> channelTranslators;
    /**
     * Token to translator for ProgramData values; wrapped read-only like the other two maps.
     */
    public static final Map<String, ProgramTranslator> programTranslators;

    static {
        // Define all the Token -> ContentData translation functions
        Map<String, ContentTranslator> conTrans = new HashMap<>();
        // The title token is served by a shared extractor instance instead of an inline
        // translator, so its rules live outside this class.
        conTrans.put("title",  TitleExtractor.INSTANCE);
        // Uses the content subtitle as the series name.
        conTrans.put("series_name", new ContentTranslator() {
            @Override
            public String call(ContentData conData) {
                String name = conData.getSubtitle();

                // Normalizes a null or empty subtitle to an empty string so callers never receive
                // null for this token.
                if (!StringUtils.isNotEmpty(name)) {
                    return "";
                }

                return name;
            }
        });
        // Both season/episode tokens share formatSeasonEpisode and differ only in the dictionary
        // pattern, one for display and one for accessibility output.
        conTrans.put("season_and_episode", new ContentTranslator() {
            @Override
            public String call(ContentData conData) {
                return formatSeasonEpisode(conData, AppStrings.metadata_format_season_x_episode_y);
            }
        });
        conTrans.put("season_and_episode_accessibility", new ContentTranslator() {
            @Override
            public String call(ContentData conData) {
                return formatSeasonEpisode(conData, AppStrings.accessibility_metadata_format_season_x_episode_y);
            }
        });
        // Picks the network name from one of several sources, and the order of the checks decides
        // which source wins.
        conTrans.put("network", new ContentTranslator() {
            @Override
            public String call(ContentData conData) {
                String network = conData.sourceName;

                // The channel lookup is tried only when sourceName is empty and a program is
                // attached. If the channel is not found, execution falls through and returns the
                // empty sourceName.
                if (StringUtils.isEmpty(network) && conData.program != null) {
                    ChannelItem channel = AppManager.coreManager.getChannelManager()
                            .getChannelById(conData.program.channel_id);

                    if (channel != null) {
                        return channel.network;
                    }
                } else if (conData.sharedRefObject != null) {
                    return conData.sharedRefObject.network;
                } else if (conData.tile != null) {
                    return conData.tile.network;
                }

                return network;
            }
        });
        // Resolves a display year, preferring an explicit year string and otherwise deriving one
        // from the original air date and start of availability.
        conTrans.put("original_air_year", new ContentTranslator() {
            @Override
            public String call(ContentData conData) {
                if (conData.vod != null) {
                    // For VOD, a non-empty year field is returned as is. Otherwise formatYear
                    // derives the year from the numeric air date and availability start.
                    return StringUtils.isNotEmpty(conData.vod.year) ? conData.vod.year :
                            ContentUtils.formatYear(conData.vod.original_air_date, conData.vod.start_of_availability);
                }
                else if (conData.series != null) {
                    return ContentUtils.formatYear(conData.series.latest_original_air_date,
                            conData.series.start_of_availability);
                }
                else if (conData.tile != null) {
                    // Tile dates arrive as strings and are parsed here, with an empty string
                    // standing for 0. A non-numeric string makes Long.valueOf throw
                    // NumberFormatException.
                    long orig = StringUtils.isNotEmpty(conData.tile.original_air_date) ?
                            Long.valueOf(conData.tile.original_air_date) : 0;
                    long start = StringUtils.isNotEmpty(conData.tile.start_of_availability) ?
                            Long.valueOf(conData.tile.start_of_availability) : 0;
                    return StringUtils.isNotEmpty(conData.tile.year) ? conData.tile.year :
                            ContentUtils.formatYear(orig, start);
                }
                else if (conData.sharedRefObject != null) {
                    // Shared references have no availability start here, so 0 is passed as the
                    // second date.
                    return StringUtils.isNotEmpty(conData.sharedRefObject.year) ?
                            conData.sharedRefObject.year :
                            ContentUtils.formatYear(conData.sharedRefObject.original_air_date, 0);
                }

                // No known sub-object is present; translateContent turns this null into an empty
                // string.
                return null;
            }
        });
        conTrans.put("", new ContentTranslator() {
            @Override
            public String call(ContentData conData) {
                String content = null;

                // originalAirDateOf signals a missing date with Long.MIN_VALUE, which is why that
                // value, rather than 0, is the sentinel checked below.
                long startTime = ContentUtils.originalAirDateOf(conData);

                if (startTime != Long.MIN_VALUE) {
                    // Air dates are epoch seconds, so they are multiplied by 1000 for Date.
                    // Formatting in GMT keeps the calendar day from shifting with the device time
                    // zone.
                    content = TimeFormatter.formatDate(new Date(startTime * 1000), "GMT");
                }

                return content;
            }
        });

        conTrans.put("original_air_date_mmdd", new ContentTranslator() {
            @Override
            public String call(ContentData conData) {
                 String content = null;

                 // Same Long.MIN_VALUE sentinel and seconds-to-milliseconds conversion as the
                 // full-date token above.
                 long startTime = ContentUtils.originalAirDateOf(conData);

                 if (startTime != Long.MIN_VALUE) {
                     Date date = new Date(startTime * 1000);
                     String prefix = "";

                     // For French only
                     DictionaryLocale dict = new DictionaryLocale();
                     if (dict.getLanguage().equals(Locale.FRENCH.getLanguage())) {
                         prefix = "";
                     }

                     // Formats the date in GMT so the day shown matches the stored air date
                     // regardless of the local zone.
                     content = TimeUtil.formatInZone(prefix, date, TimeZone.getTimeZone("GMT"));
                 }

                return content;
           }
        });
        conTrans.put("", new ContentTranslator() {
            @Override
            public String call(ContentData content) {
                // Walks vod, series, shared reference and tile in that order and formats a date
                // from the first one present.
                if (content.vod != null) {
                    return ContentUtils.formatDate(content.vod.original_air_date,
                            content.vod.start_of_availability);
                }
                else if (content.series != null) {
                    return ContentUtils.formatDate(content.series.latest_original_air_date,
                            content.series.start_of_availability);
                }
                else if (content.sharedRefObject != null) {
                    return ContentUtils.formatDate(content.sharedRefObject.original_air_date, 0);
                }
                else if (content.tile != null) {
                    // Tile date strings are parsed the same way as in the year translator, with
                    // empty meaning 0.
                    long orig = StringUtils.isNotEmpty(content.tile.original_air_date) ?
                            Long.valueOf(content.tile.original_air_date) : 0;
                    long start = StringUtils.isNotEmpty(content.tile.start_of_availability) ?
                            Long.valueOf(content.tile.start_of_availability) : 0;
                    return ContentUtils.formatYear(orig, start);
                }
                else {
                    // With no sub-object, expiresAt is passed as both the air date and the
                    // availability start.
                    long expiresAt = content.expiresAt;
                    return ContentUtils.formatDate(expiresAt, expiresAt);
                }
            }
        });
        // Finds a parental rating from the first available source and substitutes the localized
        // not-rated text when none is found or it is empty, so this token is never blank.
        conTrans.put("parental_guidance_rating", new ContentTranslator() {
            @Override
            public String call(ContentData conData) {
                String rating = null;
                if (conData.vod != null) {
                    rating = conData.vod.child_protection_rating;
                }
                else if (conData.series != null) {
                    rating = conData.series.child_protection_rating;
                } else if (conData.tile != null) {
                    rating = conData.tile.child_protection_rating;
                } else if (conData.dataType == ContentData.Type.PROGRAM ||
                        conData.dataType == ContentData.Type.INDIVIDUAL_RECORDING) {
                    if (conData.program != null) {
                        rating = conData.program.child_protection_rating;
                    }
                    else if (conData.recording != null) {
                        rating = conData.recording.child_protection_rating;
                    }
                } else if ("shared_ref".equalsIgnoreCase(conData.refType)) {
                    if (conData.sharedRefObject != null) {
                        rating = conData.sharedRefObject.child_protection_rating;
                    }
                } else if (conData.dataType == ContentData.Type.SERIES) {
                    rating = conData.series.child_protection_rating;
                }
                return StringUtils.isEmpty(rating) ? Dictionary.getInstance().getString(AppStrings.not_rated_text) : rating;
            }
        });
        // Converts a raw duration from the first available source into a minutes string via
        // formatMinutes.
        conTrans.put("duration", new ContentTranslator() {
            @Override
            public String call(ContentData conData) {
                String duration = null;
                if (conData.vod != null) {
                    duration = ContentUtils.formatMinutes(conData.vod.duration);
                }
                else if (conData.program != null) {
                    duration = ContentUtils.formatMinutes(conData.program.duration);
                }
                else if (conData.tile != null) {
                    // The tile duration is cast to long to match the formatMinutes parameter.
                    duration = ContentUtils.formatMinutes((long) conData.tile.duration);
                }
                else if (conData.sharedRefObject != null) {
                    // Shared references have no direct duration field here, so durationOf computes
                    // it from the whole content object.
                    duration = ContentUtils.formatMinutes(ContentUtils.durationOf(conData));
                }
                return duration;
            }
        });
        // The artist name is read only from VOD (through a helper) or from a tile; every other
        // content type yields null.
        conTrans.put("artist_name", new ContentTranslator() {
            @Override
            public String call(ContentData conData) {
                String name = null;
                if (conData.vod != null) {
                    name = AppUtils.getArtistName(conData.vod);
                }
                else if (conData.tile != null) {
                    name = conData.tile.em_artist_name;
                }
                return name;
            }
        });
        // Returns a single genre, the first search value mapped from the first available genre
        // list.
        conTrans.put("genre", new ContentTranslator() {
            @Override
            public String call(ContentData conData) {

                List<String> genreList = null;
                if (conData.vod != null) {
                    genreList = conData.vod.genre_list;
                }
                else if (conData.series != null) {
                    genreList = conData.series.genre_list;
                }
                else if (conData.program != null) {
                    genreList = conData.program.genre_list;
                }
                else if (conData.tile != null) {
                    // External tiles keep their genre in an extended property, returned directly
                    // without the search-value mapping below.
                    if (ContentData.Type.EXTERNAL == conData.dataType) {
                        return conData.tile.getExtendedProperty("genre");
                    }
                    genreList = conData.tile.genre_list;
                }
                else if (conData.sharedRefObject != null) {
                    genreList = conData.sharedRefObject.genre_list;
                }

                // toSearchValues maps the raw genre list, and only its first entry is shown. An
                // empty or null result yields null, which translateContent turns into an empty
                // string.
                List<String> retList = FilterManager.getInstance().toSearchValues(genreList);
                return StringUtils.hasItems(retList) ? retList.get(0) : null;
            }
        });
        // Description follows the same vod, series, program, tile, shared reference priority as
        // genre.
        conTrans.put("description", new ContentTranslator() {
            @Override
            public String call(ContentData conData) {
                String desc = null;
                if (conData.vod != null) {
                    desc = conData.vod.description;
                }
                else if (conData.series != null) {
                    desc = conData.series.description;
                }
                else if (conData.program != null) {
                    desc = conData.program.description;
                }
                else if (conData.tile != null) {
                    // External tiles store their description as an extended property instead of in
                    // the regular field.
                    if (ContentData.Type.EXTERNAL == conData.dataType) {
                        return conData.tile.getExtendedProperty("description");
                    }
                    desc = conData.tile.description;
                }
                else if (conData.sharedRefObject != null) {
                    desc = conData.sharedRefObject.description;
                }
                return desc;
            }
        });
        // Builds a relative age phrase plus the source name from expiresAt. Nothing is produced
        // unless expiresAt is positive.
        conTrans.put("time_since", new ContentTranslator() {
            @Override
            public String call(ContentData conData) {
                String content = null;
                if (conData.expiresAt > 0) {
                    // Server time is converted to epoch seconds to match expiresAt, and the day
                    // difference is truncated by integer division.
                    long currentTime = ServerClock.getInstance().currentTimeMillis() / 1000;
                    int deltaDays =  (int) ((currentTime - conData.expiresAt) / 86400);
                    // Buckets are checked from the largest down. For example, 400 days gives the
                    // one-year phrase, 100 days gives 100 / 30 = 3 months, 45 days gives the
                    // one-month phrase, and 10 days gives the 10-days phrase.
                    if (deltaDays >= 365) {
                        content = Dictionary.getInstance().format(AppStrings.metadata_format_one_year_ago_from, conData.sourceName);
                    }
                    else if ( deltaDays >= 60) {
                        int months = deltaDays / 30;
                        content = Dictionary.getInstance().format(AppStrings.metadata_format_months_ago_from, months, conData.sourceName);
                    }
                    else if (deltaDays >= 30) {
                        content = Dictionary.getInstance().format(AppStrings.metadata_format_one_month_ago_from, conData.sourceName);
                    }
                    else if (deltaDays <= 1) {
                        content = Dictionary.getInstance().format(AppStrings.metadata_format_one_day_ago_from, conData.sourceName);
                    }
                    else {
                        content = Dictionary.getInstance().format(AppStrings.metadata_format_days_ago_from, deltaDays, conData.sourceName);
                    }
                }

                return content;
            }
        });

        // Shows either a now-playing remaining-minutes phrase or an upcoming date-and-time phrase.
        // A program that has already ended, or that lacks a start or end, yields an empty string.
        conTrans.put("start_time", new ContentTranslator() {
            @Override
            public String call(ContentData conData) {
                String time = "";
                long start = conData.getStartTime(); // These are epoch seconds
                long end = conData.getEndTime();
                // A zero start or end means the times are unknown, so no phrase is built.
                if (start != 0 && end != 0) {
                    long now = ServerClock.getInstance().currentTimeMillis() / 1000;
                    if (start <= now && now <= end) {
                        // Remaining time is truncated to whole minutes with a floor of 1. For
                        // example, 30 seconds left gives 0, which is raised to 1 minute.
                        long remaining = Math.max(1, (end - now) / 60);
                        time = Dictionary.getInstance().format(AppStrings.metadata_format_now_playing_x_minutes_remaining,
                                remaining);
                    } else if (start > now) {
                        Date startDate = new Date(start * 1000);
                        String date = TimeUtil.format("", startDate);
                        String startTime = TimeUtil.formatTime(startDate, true);
                        time = Dictionary.getInstance().format(AppStrings.metadata_format_upcoming_date_at_time, date, startTime);
                    }
                }

                return time;
            }
        });
        // Formats a future start date and time. Shared references use the first program returned
        // by the sorted shared-program lookup instead of the content's own start.
        conTrans.put("upcoming_time", new ContentTranslator() {
            @Override
            public String call(ContentData conData) {
                String time = "";
                long start;
                if ("shared_ref".equalsIgnoreCase(conData.refType)) {
                    List<ProgramData> list = RecordingUtils.instance.getSharedProgramsSorted(conData);
                    if (StringUtils.hasItems(list)) {
                        start = list.get(0).start_time;
                    } else {
                        // With no shared programs, start is 0, which the check below treats as
                        // unknown.
                        start = 0;
                    }
                } else {
                    start = conData.getStartTime(); // These are epoch seconds
                }

                long now = ServerClock.getInstance().currentTimeMillis() / 1000;
                // Start times that are in the past or equal to now produce no text, so this token
                // is only for content that has not started.
                if (start != 0 && start > now) {
                    Date startDate = new Date(start * 1000);
                    String date = TimeUtil.format("", startDate);
                    String startTime = TimeUtil.formatTime(startDate, true);
                    time = Dictionary.getInstance().format(AppStrings.metadata_format_date_time, date, startTime);
                }

                return time;
            }
        });
        // Formats when a recording expires, showing only the time if that is today and otherwise
        // the date.
        conTrans.put("recording_expiration_time", new ContentTranslator() {
            @Override
            public String call(ContentData conData) {
                String time = "";
                Recording recording = null;

                String type = conData.refType;

                // dataType must be non-null here. refType is then compared case-sensitively with
                // equals, so it must be non-null for non-individual recordings, and a differently
                // cased value goes to the content-id lookup.
                if (conData.dataType.equals(ContentData.Type.INDIVIDUAL_RECORDING)) {
                    recording = conData.recording;
                }
                else if (type.equals("shared_ref")) {
                    recording = RecordingUtils.instance.getFirstRecordingForSharedRef(conData.getSharedRefId());
                }
                else {
                    recording = RecordingUtils.instance.getRecording(conData.contentId);
                }

                // A zero expiry time means no expiry is known, so nothing is shown.
                if (recording != null && recording.expiry_time != 0) {
                    Date startDate = new Date(recording.expiry_time * 1000);
                    // expiry_time is epoch seconds and is multiplied by 1000 because isToday and
                    // Date take milliseconds.
                    if (TimeUtil.isToday(recording.expiry_time * 1000)) {
                        String startTime = TimeUtil.formatTime(startDate, true);
                        time = Dictionary.getInstance().format(AppStrings.metadata_format_recording_expire_time, startTime);
                    }
                    else {
                        String date = TimeUtil.format("", startDate);
                        time = Dictionary.getInstance().format(AppStrings.metadata_format_recording_expire_date, date);
                    }
                }

                return time;
            }
        });
        // Like upcoming_time but includes an end time. Shared references take both times from the
        // same first shared program.
        conTrans.put("upcoming_start_end_time", new ContentTranslator() {
            @Override
            public String call(ContentData conData) {
                String time = "";
                long start;
                long end;

                if ("shared_ref".equalsIgnoreCase(conData.refType)) {
                    List<ProgramData> list = RecordingUtils.instance.getSharedProgramsSorted(conData);
                    if (StringUtils.hasItems(list)) {
                        start = list.get(0).start_time;
                        end = list.get(0).end_time;
                    } else {
                        start = 0;
                        end = 0;
                    }
                } else {
                    start = conData.getStartTime(); // These are epoch seconds
                    end = conData.getEndTime();
                }

                long now = ServerClock.getInstance().currentTimeMillis() / 1000;
                // All three conditions are needed: known start, known end and a start still in the
                // future.
                if (start != 0 && end != 0 && start > now) {
                    Date startDate = new Date(start * 1000);
                    Date endDate = new Date(end * 1000);

                    String date = TimeUtil.format("", startDate);
                    // The start and end times are formatted with different flags to formatTime,
                    // while the date comes only from the start.
                    String startTime = TimeUtil.formatTime(startDate, false);
                    String endTime = TimeUtil.formatTime(endDate, true);
                    time = Dictionary.getInstance().format(AppStrings.metadata_format_date_with_start_end_time, date,
                            startTime, endTime);
                }

                return time;
            }
        });
        // Offers show a price only in certain purchase states. External tiles read a price
        // property, and all other content returns null, which becomes an empty string.
        conTrans.put("price", new ContentTranslator() {
            @Override
            public String call(ContentData conData) {
                String price = null;

                ContentData.Type type = conData.dataType;
                if (type == ContentData.Type.OFFER) {
                    Offer offer = conData.getVendingOffer();

                    if (offer == null) {
                        return "";
                    }

                    // Cases are ordinals of the purchase state
                    switch (offer.getPurchaseState().ordinal()) {
                        case 1:
                        case 2:
                        case 4:
                            return PurchaseManager.getInstance().getPriceText(offer.offerDetails);
                    }

                    price = "";
                } else if (conData.tile != null) {
                    if (ContentData.Type.EXTERNAL == type) {
                        price = conData.tile.getExtendedProperty("price");
                    }
                }

                return price;
            }
        });
        // Maps an offer's purchase state to a subscription status message by ordinal. Non-offer
        // content returns null, which translateContent turns into an empty string.
        conTrans.put("subscribe_status", new ContentTranslator() {
            @Override
            public String call(ContentData conData) {

                String content = null;

                if (conData.dataType == ContentData.Type.OFFER) {

                    Offer offer = conData.getVendingOffer();

                    if (offer == null) {
                        return "";
                    }

                    // Cases are ordinals of the purchase state
                    switch (offer.getPurchaseState().ordinal()) {

                        case 0:
                        case 2:
                        case 5:
                        case 6:
                        case 7:
                            content = Dictionary.getInstance().getString(AppStrings.subscribed_text);
                            break;

                        case 1:
                        case 4:
                            content = Dictionary.getInstance().getString(AppStrings.metadata_format_not_in_package);
                            break;

                        case 3:
                            content = Dictionary.getInstance().format(AppStrings.metadata_format_avail_next_billing_date,
                                    VendingManager.getInstance().getNextBillingDate());
                            break;

                        default:
                            content = "";
                            break;

                    }
                }

                return content;
            }
        });
        // Describes the remaining access period for an offer in a given purchase state. States
        // without a case leave the preset empty string.
        conTrans.put("access_time", new ContentTranslator() {
            @Override
            public String call(ContentData conData) {

                String content = null;

                if (conData.dataType == ContentData.Type.OFFER) {
                    Offer offer = conData.getVendingOffer();

                    if (offer == null) {
                        return "";
                    }

                    content = "";

                    VendingConstants.PURCHASE_STATE state = offer.getPurchaseState();
                    CachedPurchase purchase = offer.purchaseDetails;
                    Dictionary dict = Dictionary.getInstance();
                    // Cases are ordinals of the purchase state
                    switch (state.ordinal()) {
                        // Trial and paid remaining durations are in seconds and are rounded up to
                        // days with toDays. A missing purchase record leaves the text empty.
                        case 2:
                            if (purchase != null) {
                                content = dict.format(AppStrings.free_trial_for_more_day,
                                        toDays(purchase.purchasedData.trial_remaining_duration));
                            }
                            break;
                        case 6:
                            if (purchase != null) {
                                content = dict.format(AppStrings.more_day_left,
                                        toDays(purchase.purchasedData.remaining_duration));
                            }
                            break;

                        // This state uses the trial remaining duration with the days-left wording
                        // rather than the free-trial wording.
                        case 3:
                            if (purchase != null) {
                                content = dict.format(AppStrings.more_day_left,
                                        toDays(purchase.purchasedData.trial_remaining_duration));
                            }
                            break;

                        case 7:
                            PrepaidBillingDetailsData details =
                                    VendingManager.getInstance().prepaidBillingDetails;

                            // No prepaid billing details means a resume date of 0, which yields 0
                            // days below.
                            long resumeDate = (details != null) ? details.next_mrc_date : 0;

                            // The difference is divided by milliseconds per day and rounded up, so
                            // both values are treated as milliseconds. For example, 1.5 days gives
                            // 2, and a date 0.5 days in the past gives 0.
                            int remain_days = (resumeDate == 0) ? 0
                                    : (int) Math.ceil(((double) (resumeDate - TimeUtil.now()) / (1000 * 60 * 60 * 24)));
                            content = dict.format(AppStrings.content_accessible_on, remain_days);
                            break;

                        case 1:
                            // Reads the trial period from the offer details, which must be
                            // non-null for this state.
                            content = dict.format(AppStrings.free_trial_for_day, offer.offerDetails.getTrialPeriod());
                            break;

                    }
                }

                return content;
            }
            // Rounds seconds up to whole days. For example, 90000 seconds is 1.04 days, which
            // gives 2, and 0 gives 0.
            public final int toDays(long seconds) {
                return (int) Math.ceil(seconds / 86400.0);
            }
        });
        // Only external content with a tile has a provider; all other content returns an empty
        // string.
        conTrans.put("provider", new ContentTranslator() {
            @Override
            public String call(ContentData conData) {
                String provider = "";
                if (ContentData.Type.EXTERNAL == conData.dataType && conData.tile != null) {
                    provider = conData.tile.getExtendedProperty("provider");
                }
                return provider;
            }
        });
        // Joins the first available actor list with commas. Here shared references are checked
        // before tiles, unlike the genre and description order.
        conTrans.put("cast_crew", new ContentTranslator() {
            @Override
            public String call(ContentData conData) {
                List<String> cast = null;
                if (conData.vod != null) {
                    cast = conData.vod.actors_list;
                }
                else if (conData.series != null) {
                    cast = conData.series.actors_list;
                }
                else if (conData.program != null) {
                    cast = conData.program.actors_list;
                }
                else if (conData.sharedRefObject != null) {
                    cast = conData.sharedRefObject.actors_list;
                }
                else if (conData.tile != null) {
                    cast = conData.tile.actors_list;
                }

                String retval = "";
                if (StringUtils.hasItems(cast)) {
                    retval = StringUtils.join(cast, ", ");
                }

                return retval;
            }
        });

        // A VOD with an empty year returns an empty string, because the else-if chain skips the
        // program, shared reference and tile sources.
        conTrans.put("year", new ContentTranslator() {
            @Override
            public String call(ContentData conData) {
                String year = "";

                if (conData.vod != null) {
                    String vodYear = conData.vod.year;

                    if (StringUtils.isNotEmpty(vodYear)) {
                        return vodYear;
                    }
                }
                else if (conData.program != null) {
                    year = conData.program.year;
                }
                else if (conData.sharedRefObject != null) {
                    year = conData.sharedRefObject.year;
                }
                else if (conData.tile != null) {
                    year = conData.tile.year;
                }
                return year;
            }
        });

        // Episode and season numbers are delegated to ContentUtils. formatSeasonEpisode reads them
        // back through these two tokens.
        conTrans.put("episode_num", new ContentTranslator() {
            @Override
            public String call(ContentData conData) {
                return ContentUtils.episodeNumberOf(conData);
            }
        });
        conTrans.put("season_num", new ContentTranslator() {
            @Override
            public String call(ContentData conData) {
                return ContentUtils.seasonNumberOf(conData);
            }
        });
        conTrans.put("scheduled_date", new ContentTranslator() {
            @Override
            public String call(ContentData conData) {
                String scheduled_date = "";
                // The next scheduled recording start is epoch seconds; 0 or less means nothing is
                // scheduled.
                long date = RecordingUtils.instance.getNextScheduledRecordingStartTime(conData);
                if (date > 0) {
                    scheduled_date = TimeUtil.formatMillis("", date * 1000);
                }

                return scheduled_date;
            }
        });
        conTrans.put("recording_scheduled_date_time", new ContentTranslator() {
                    @Override
                    public String call(ContentData conData) {
                        String time = "";

                        // The returned pair must be non-null, holding start and end in epoch
                        // seconds; only the start decides whether text is built.
                        Pair<Long, Long> times = RecordingUtils.instance.getNextScheduledRecordingStartEndTime(conData);

                        if (times.getFirst() > 0) {
                            Date startDate = new Date(times.getFirst() * 1000);
                            String date = TimeUtil.format("", startDate);
                            String startTime = TimeUtil.formatTime(startDate, true);
                            time = Dictionary.getInstance().format(AppStrings.metadata_format_date_time, date, startTime);
                        }
                        return time;
                    }
        });
        conTrans.put("recording_scheduled_date_start_end_time", new ContentTranslator() {
            @Override
            public String call(ContentData conData) {
                String time = "";
                // The same pair lookup as above, with the end taken from the second element once
                // the start is positive.
                Pair<Long, Long> times = RecordingUtils.instance.getNextScheduledRecordingStartEndTime(conData);
                if (times.getFirst() > 0) {
                    Date startDate = new Date(times.getFirst() * 1000);
                    Date endDate = new Date(times.getSecond() * 1000);

                    String date = TimeUtil.format("", startDate);
                    String startTime = TimeUtil.formatTime(startDate, false);
                    String endTime = TimeUtil.formatTime(endDate, true);
                    time = Dictionary.getInstance().format(AppStrings.metadata_format_date_with_start_end_time,
                            date, startTime, endTime);
                }

                return time;
            }
        });

        // Formats the start to end range from epoch seconds converted to milliseconds. It is empty
        // if either time is 0.
        conTrans.put("time", new ContentTranslator() {
                    @Override
                    public String call(ContentData conData) {
                        String time = "";

                        long start = conData.getStartTime(); // These are epoch seconds
                        long end = conData.getEndTime();
                        if (start != 0 && end != 0) {
                            time = TimeFormatter.formatTimeRange(start * 1000, end * 1000);
                        }

                        return time;
                    }
        });
        // Chooses the label for the watch action from the reference type, the recents entry for
        // the content id and whether the content is a movie.
        conTrans.put("watch", new ContentTranslator() {
            @Override
            public String call(ContentData conData) {
                String title = "";
                String type = conData.refType;
                if ("channel".equalsIgnoreCase(type)) {
                    return AppManager.getAppContext().getString(AppStrings.watch_live_quinary_title);
                } else if ("shared_ref".equalsIgnoreCase(type)) {
                    return "";
                } else {
                    // Check if resume or start over
                    RecentsEntry entry = AppManager.coreManager.getRecentsRepository().getRecent(conData.contentId);
                    Dictionary dict = Dictionary.getInstance();
                    // Series use start-watching or resume depending only on whether any recents
                    // entry exists.
                    if (conData.dataType == ContentData.Type.SERIES) {
                        return entry == null ? dict.getString(
                                AppStrings.start_watching_quinary_title) : dict
                                .getString(AppStrings.resume_quinary_title);
                    }

                    // With no recents entry, content is labeled as a movie only when its SKU ids
                    // contain "movies", compared case-insensitively; otherwise it is labeled as an
                    // episode.
                    if (entry == null) {
                        title = StringUtils.hasElements(conData.getSkuIds())
                                && AppUtils.containsIgnoreCase("movies", conData.getSkuIds())
                                ? dict.getString(AppStrings.play_movie_quinary_title)
                                : dict.getString(AppStrings.play_episode_quinary_title);
                    } else if (AppUtils.containsIgnoreCase("movies", conData.getSkuIds())) {
                        title = dict
                                .getString(
                                        entry.item.completed ? AppStrings.play_movie_quinary_title
                                                : AppStrings.resume_movie_quinary_title);
                    } else {
                        title = dict
                                .getString(
                                        entry.item.completed ? AppStrings.play_episode_quinary_title
                                                : AppStrings.resume_episode_quinary_title);
                    }
                    return title;
                }
            }
        });
        // Channel numbers are shown only when the feature flag is on and the content is a channel.
        // The number comes from channel info first, then the tile, and only positive numbers are
        // shown.
        conTrans.put("channel_no", new ContentTranslator() {
            @Override
            public String call(ContentData conData) {

                String channelNumber = "";

                if (FeatureFlags.getShowChannelNumbers() &&
                        conData.dataType == ContentData.Type.CHANNEL) {

                    long number = 0;

                    if (conData.channelInfo != null) {
                        number = conData.channelInfo.channelNumber;
                    }
                    else if (conData.tile != null) {
                        number = conData.tile.channel_number;
                    }

                    if (number > 0) {
                        channelNumber = String.valueOf(number);
                    }
                }

                return channelNumber;
            }
        });
        // Emits an upper-cased language code taken from the first two characters of externalUrl,
        // for example "fr..." gives "FR", but only for content in a non-default language.
        conTrans.put("lang_code", new ContentTranslator() {
            @Override
            public String call(ContentData conData) {

                String langCode = "";

                if (isNonDefaultLanguage(conData)) {
                    // external url contains the language code
                    String url = conData.externalUrl;
                    String code = "";
                    if (StringUtils.isNotEmpty(url)) {
                        url = url.length() > 2 ? url.substring(0, 2) : url;
                        code = url.toUpperCase();
                    }
                    if (StringUtils.isNotEmpty(code)) {
                        langCode = "" + code + "";
                    }

                }

                return langCode;
            }
        });
        // Builds a Locale from the first two characters of externalUrl and returns its language
        // name in the JVM default locale. isNonDefaultLanguage has already ensured the URL is not
        // empty.
        conTrans.put("lang", new ContentTranslator() {
            @Override
            public String call(ContentData conData) {

                String language = "";

                if (isNonDefaultLanguage(conData)) {
                    // external url contains the language code
                    String url = conData.externalUrl;
                    url = url.length() > 2 ? url.substring(0, 2) : url;
                    Locale locale = new Locale(url);
                    language = locale.getDisplayLanguage();
                }

                return language;
            }
        });

        // VOD uses its own aspect ratio. Programs fall back to their channel's aspect ratio when
        // their own is empty, and all other content returns an empty string.
        conTrans.put("media_aspect_ratio", new ContentTranslator() {
            @Override
            public String call(ContentData conData) {

                String aspectRatio = "";
                if (conData.isVod()) {
                    aspectRatio = conData.vod.media_aspect_ratio;
                }
                else if (conData.program != null) {
                    aspectRatio = conData.program.media_aspect_ratio;
                    // check the channel
                    if (StringUtils.isEmpty(aspectRatio)) {
                        ChannelItem channel = AppManager.coreManager.getChannelManager()
                                .getChannelById(conData.program.channel_id);
                        if (channel != null) {
                            aspectRatio = channel.aspectRatio;
                        }
                    }
                }

                return aspectRatio;
            }
        });

        // Wrapping the map makes later put calls throw, so every content token must be registered
        // above this line.
        contentTranslators = Collections.unmodifiableMap(conTrans);

        // Define all the Token -> ProgramItem translation functions
        Map<String, ChannelTranslator> chanTrans = new HashMap<>();

        // Prefers the title from the widget cache for the item's channel and falls back to the
        // program name. A null item returns an empty string.
        chanTrans.put("title", new ChannelTranslator() {
            @Override
            public String call(ProgramItem data) {
                String title = "";

                if (data == null) {
                    return title;
                }

                // getChannel reads data.program, so the item's program must be non-null past the
                // null check on the item.
                title = getTitle(getChannel(data));
                if (!StringUtils.isNotEmpty(title)) {
                    title = data.program.name;
                }

                return title;
            }
        });
        chanTrans.put("description", new ChannelTranslator() {
            @Override
            public String call(ProgramItem data) {

                String desc = "";

                if (data == null) {
                    return desc;
                }

                desc = getDescription(getChannel(data));
                if (!StringUtils.isNotEmpty(desc)) {
                    desc = data.getProgram().description;
                }

                return desc;
            }
        });
        // Thumbnail id and format follow the same pattern, cached channel session data first and
        // then the program's own fields.
        chanTrans.put("thumbnail_id", new ChannelTranslator() {
            @Override
            public String call(ProgramItem data) {

                String id = "";

                if (data == null) {
                    return id;
                }

                id = getThumbnailId(getChannel(data));
                if (!StringUtils.isNotEmpty(id))
                {
                    id = data.getProgram().thumbnail_id;
                }

                return id;
            }
        });
        chanTrans.put("thumbnail_format", new ChannelTranslator() {
            @Override
            public String call(ProgramItem data) {

                String format = "";

                if (data == null) {
                    return format;
                }

                format = getThumbnailFormat(getChannel(data));
                if (!StringUtils.isNotEmpty(format))
                {
                    // The program's first thumbnail format is used when its list has items;
                    // otherwise the result is an empty string.
                    format = StringUtils.hasItems(data.getProgram().thumbnail_formats)
                            ? data.getProgram().thumbnail_formats.get(0) : "";
                }

                return format;
            }
        });

        channelTranslators = Collections.unmodifiableMap(chanTrans);

        // Define all the Token -> ProgramData translation functions
        Map<String, ProgramTranslator> programTrans = new HashMap<>();

        // Program translators mirror the channel ones but read fields directly from ProgramData.
        programTrans.put("title", new ProgramTranslator() {
            @Override
            public String call(ProgramData data) {
                String title = "";

                if (data == null) {
                    return title;
                }

                title = getTitle(getChannel(data));
                if (!StringUtils.isNotEmpty(title)) {
                    title = data.name;
                }

                return title;
            }
        });
        programTrans.put("description", new ProgramTranslator() {
            @Override
            public String call(ProgramData data) {

                String desc = "";

                if (data == null) {
                    return desc;
                }

                desc = getDescription(getChannel(data));
                if (!StringUtils.isNotEmpty(desc)) {
                    desc = data.description;
                }

                return desc;
            }
        });
        programTrans.put("series_name", new ProgramTranslator() {
            @Override
            public String call(ProgramData data) {

                String series = "";

                if (data == null) {
                    return series;
                }

                series = getDescription(getChannel(data));
                if (!StringUtils.isNotEmpty(series)) {
                    // Falls back to the program's own series name when the channel lookup yields
                    // nothing.
                    series = data.series_name;
                }

                return series;
            }
        });
        programTrans.put("thumbnail_id", new ProgramTranslator() {
            @Override
            public String call(ProgramData data) {

                String id = "";

                if (data == null) {
                    return id;
                }

                id = getThumbnailId(getChannel(data));
                if (!StringUtils.isNotEmpty(id)) {
                    id = data.thumbnail_id;
                }

                return id;
            }
        });
        programTrans.put("thumbnail_format", new ProgramTranslator() {
            @Override
            public String call(ProgramData data) {

                String format = "";

                if (data == null) {
                    return format;
                }

                format = getThumbnailFormat(getChannel(data));
                if (!StringUtils.isNotEmpty(format)) {
                    format = StringUtils.hasItems(data.thumbnail_formats)
                            ? data.thumbnail_formats.get(0) : "";
                }

                return format;
            }
        });

        // After this point all three maps are fixed, and lookups never see a partly filled map.
        programTranslators = Collections.unmodifiableMap(programTrans);
    }

    /**
     * True only when the language-metadata flag is on, externalUrl is non-empty, the content is
     * not an episode and a configured default language exists that differs from externalUrl.
     * contentType must be non-null.
     */
    public static boolean isNonDefaultLanguage(ContentData data) {

        String url = data.externalUrl;
        boolean isAlternateLanguage = false;
        if (FeatureFlags.getEnableLanguageMetadata()
                && !StringUtils.isEmpty(url)
                && !data.contentType.equals(ContentData.ContentType.EPISODE)) {
            // The configured default is compared with the whole externalUrl string, not just its
            // first two characters.
            String externalUrlDefaultLanguage = AppServices.getClientConfig().getString("default_support_language");

            // Only a language other than the configured default counts
            isAlternateLanguage = StringUtils.isNotEmpty(externalUrlDefaultLanguage)
                    && !externalUrlDefaultLanguage.equals(url);
        }
        return isAlternateLanguage;
    }

    /**
     * Translate a given token using the given ContentData
     * @param token to be translated
     * @param data to use for value retrieval
     * @return translated value or empty string if the translator yields no value
     */
    public static String translateContent(String token, ContentData data) {
        // The token must be a key of contentTranslators; an unknown token makes get return null
        // and the call throws NullPointerException.
        String value = contentTranslators.get(token).call(data);
        // Null results are turned into an empty string so callers can concatenate without checks;
        // the channel and program lookups below do not do this.
        if (value == null) {
            value = "";
        }

        return value;
    }

    /**
     * Translate a given token using the given ProgramItem
     * @param token to be translated
     * @param data to use for value retrieval
     * @return translated value
     */
    public static String translateChannel(String token, ProgramItem data) {
        // Unknown tokens throw just as in translateContent, and a null result is passed through
        // unchanged.
        return channelTranslators.get(token).call(data);
    }

    /**
     * Looks up the program translator for the token; unknown tokens throw and null results are
     * returned as they are.
     */
    public static String translateProgram(String token, ProgramData data) {
        return programTranslators.get(token).call(data);
    }

    /**
     * Alias for translateContent with the same empty-string conversion.
     */
    public static String translate(String token, ContentData data) {
        return translateContent(token, data);
    }

    public static String getContentValue(String token, ContentData data) {
        return translateContent(token, data);
    }

    /**
     * Alias for translateChannel.
     */
    public static String getValue(String token, ProgramItem data) {
        return translateChannel(token, data);
    }

    /**
     * Alias for translateProgram.
     */
    public static String getProgramValue(String token, ProgramData data) {
        return translateProgram(token, data);
    }

    /**
     * Helper method for returning season and episode info as data and formatting it.
     *
     * @param conData            to pull data from
     * @param dictionaryConstant to get localized format for season and episode
     * @return null if the episode or season info could not be retrieved, the formatted string otherwise
     */
    public static String formatSeasonEpisode(ContentData conData, int dictionaryConstant)
    {
        // Season and episode are fetched through the token map, so changes to those two
        // translators affect both season/episode tokens.
        String season = translateContent("season_num", conData);
        String episode = translateContent("episode_num", conData);
        boolean useSeasonAndEpisode = StringUtils.isNotEmpty(season)
                && StringUtils.isNotEmpty(episode);
        if (useSeasonAndEpisode) {
            // The localized pattern receives season then episode as its two arguments, for example
            // season "2" and episode "5" under a "S%s E%s" style pattern give "S2 E5".
            return String.format(Dictionary.getInstance()
                    .getString(dictionaryConstant), season, episode);
        }
        return null;
    }

    /**
     * Resolves the program's channel through the channel manager; a missing channel returns null,
     * which the cache helpers below handle.
     */
    public static ChannelItem getChannel(ProgramItem data) {
        return AppManager.coreManager.getChannelManager()
                    .getChannelById(data.program.channel_id);
    }

    /**
     * Same lookup as above, keyed by the ProgramData channel id.
     */
    public static ChannelItem getChannel(ProgramData data) {
        return AppManager.coreManager.getChannelManager()
                .getChannelById(data.channel_id);
    }

    /**
     * The four cache helpers share one pattern: strip the app prefix from the channel's media id,
     * look up session data in the widget cache, and return one field, or an empty string when the
     * channel or the cached data is missing.
     */
    public static String getThumbnailFormat(ChannelItem item)
    {
        String format = "";

        if (item != null) {
            String channelId = AppUtils.stripAppPrefix(item.mediaId);
            // The widget cache is keyed by the stripped channel id, so the same stripping must be
            // applied wherever entries are stored.
            SessionData nowData = WidgetDataCache.getInstance().getData(channelId);

            if (nowData != null) {
                format = nowData.thumbnailFormat;
            }
        }

        return format;
    }

    public static String getThumbnailId(ChannelItem item)
    {
        String id = "";

        if (item != null) {
            String channelId = AppUtils.stripAppPrefix(item.mediaId);
            SessionData nowData = WidgetDataCache.getInstance().getData(channelId);

            if (nowData != null) {
                id = nowData.thumbnailId;
            }
        }

        return id;
    }

    public static String getDescription(ChannelItem item)
    {
        String desc = "";

        if (item != null) {
            String channelId = AppUtils.stripAppPrefix(item.mediaId);
            SessionData nowData = WidgetDataCache.getInstance().getData(channelId);

            if (nowData != null) {
                desc = nowData.description;
            }
        }

        return desc;
    }

    public static String getTitle(ChannelItem item)
    {
        String title = "";

        if (item != null) {
            String channelId = AppUtils.stripAppPrefix(item.mediaId);
            SessionData nowData = WidgetDataCache.getInstance().getData(channelId);

            if (nowData != null) {
                title = nowData.title;
            }
        }

        return title;
    }

    /**
     * Interface for translation functions for string attributes.
     */
    public static abstract class StringTranslator implements Func1<String, String> {}

    /**
     * Interface for translation functions for content data attributes.
     */
    public interface ContentTranslator extends Func1<ContentData, String> {}

    /**
     * Interface for translation functions for channel attributes
     */
    public interface ChannelTranslator extends Func1<ProgramItem, String> {}

    /**
     * Translator type for ProgramData; call returns the value for one token, and its result is
     * passed through by translateProgram unchanged.
     */
    public interface ProgramTranslator extends Func1<ProgramData, String> {}
}
