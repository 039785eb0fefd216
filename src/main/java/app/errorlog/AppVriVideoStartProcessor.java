/*
 * Turns player events into start pings for one measurement session. execute routes session-start
 * JSON, metadata and playhead events to startSession, loadMetadata and processPlayhead.
 * loadMetadata runs the dictionary's filters, maps the video type to adType and nol_ac, and sets
 * the disabled, paused, resumed and pfPlayhead flags. processPlayhead reads those flags and calls
 * sendStartPing on the first content playhead, on a rewind to the start, or after a resume marker.
 * sendStartPing adds identity fields to the dictionary, runs the onPingSend filters and passes any
 * built ping to the sender.
 */
package app.errorlog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import filters.ErrorLogUploader;

public class AppVriVideoStartProcessor extends FeatureFlags2 {

    /**
     * Last accepted playhead, used to detect a rewind to 0 or 1; a playhead rejected by an early
     * return never updates it.
     */
    public long lastPlayhead = 0;
    /**
     * While true, the next accepted playhead sends a start ping; loadMetadata sets it again
     * whenever content arrives with a different asset id.
     */
    public boolean pfPlayhead = true;
    /**
     * Set by loadMetadata when the metadata's resume field is enabled and cleared after every
     * accepted playhead, so it yields at most one extra start ping.
     */
    public boolean resumed = false;

    public AppVriVideoStartProcessor(int i, ParamsBase dictionary, TimerController controller, MediaTimer timer, AppLogger appLogger) {
        super(i, 9, 0, dictionary, controller, timer, appLogger);
    }

    /**
     * Builds and sends one start ping for the given playhead, stamped with captureTimestamp;
     * without a timer or dictionary it does nothing, not even the handler callback.
     */
    public final void sendStartPing(long captureTimestamp, long playhead) {
        if (timer == null || dictionary == null) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("nol_vriEvent", "start");

        if (request != null) {
            map.put("nol_random", request.randomValue());
            boolean isOptout = SdkState.isOptOut();
            // When opted out, both the user id and the IDFA are replaced by "optout" instead of
            // real values.
            map.put("nol_uid", isOptout ? "optout" : request.userId());
            map.put("nol_vriIDFA", !isOptout ? request.getIdfa(false) : "optout");
        }

        // Playheads 0 and 1 are both reported as position "0", so a start at 1 looks the same as a
        // start at 0.
        if (playhead == 0 || playhead == 1)
            map.put("nol_currPos", "0");
        else
            map.put("nol_currPos", String.valueOf(playhead));

        // The values are merged before the filters run, so onPingSend filters and getPing both see
        // the start event, position and ids.
        dictionary.merge(null, map);

        String data = "";
        if (dictionary == null) {
            this.appLogger.log('E', "(%s) Cannot prepare ping without accessing dictionary object", tag);
        } else {
            // disabled is the shared flag that processPlayhead and loadMetadata also check; it is
            // cleared here and recomputed from this ping's filters and the app-disable value.
            disabled = false;
            String key = "onPingSend";
            List<ErrorLogUploader> list = dictionary.callbacks.get(key);
            if (list != null) {
                dictionary.runFilters(list, null, true);

                // A filter can veto this ping by leaving nol_disabled enabled in the dictionary
                // values.
                if (ThumbnailFetchRequest.isEnabled(dictionary.values.get("nol_disabled"))) {
                    this.appLogger.log('W', "(%s) Upload ping disabled by onPingSend filter", tag);
                    disabled = true;
                }
            }

            // nol_appdisable is checked even when no onPingSend filters exist, so the app-level
            // disable always blocks the ping.
            if (ThumbnailFetchRequest.isEnabled(dictionary.values.get("nol_appdisable"))) {
                this.appLogger.log('W', "(%s) Upload ping disabled by App SDK disabled", tag);
                disabled = true;
            }
            if (!disabled) {
                data = dictionary.getPing(pingKey);
                // A null or empty ping, or no request object, leaves data empty, which skips
                // sending below.
                if (data == null || data.isEmpty() || request == null) {
                    data = "";
                } else {
                    appLogger.log('I', "(%s) PING generated", tag);
                }
            }
        }
        // Sends only a non-empty ping and only when a sender is attached; the call's constants are
        // passed through unchanged.
        if (!data.isEmpty()
                && sender != null)
            sender.send(1, sessionId, 4, captureTimestamp, data);

        // The handler is told the work finished whether the ping was sent, vetoed or empty.
        if (this.handler != null) {
            this.handler.onFinish();
        }
    }

    @Override
    public boolean execute(EventSender.CachedPing data) {
        if (data == null) {
            appLogger.log('E', "Received null AppProcessorData on execute");
            return false;
        }
        if (dictionary == null) {
            appLogger.log('E', "(%s) There is no data dictionary object", tag);
            return false;
        }
        // type starts at 14 and is replaced by data.type before the switch; the catch blocks log
        // using whichever value it holds.
        int type = 14;
        try {
            type = data.type;
            // Types 1, 4 and 5 are handled; type 0 is the only case that returns true, while
            // handled, ignored and unknown types all end at return false.
            switch (type) {
                case 1:
                    startSession(data);
                    break;
                case 4:
                    processPlayhead(data);
                    break;
                case 5:
                    loadMetadata(data);
                    break;
                case 0:
                    return true;
                case 2:
                case 3:
                case 6:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                    break;
                default:
                    appLogger.log('W', "(%s) Failed processing (%s)", tag, EventSender.typeNames[type]);
                    break;
            }
        } catch (Exception e) {

            appLogger.log(22, 'E', "(%s) Failed processing (%s)", tag, EventSender.typeNames[type]);
            Object[] os = {tag, EventSender.typeNames[type]};
            Logger2 logger = appLogger.logger;
            if (logger != null) {

                logger.log(e, 'E', "(%s) Failed processing (%s)", os);
            }
        } catch (Error e) {
            String msg = "An unrecoverable error encountered inside AppVriVideoStartProcessor#execute : " + e.getMessage();
            Object[] os = new Object[]{};
            Logger2 logger = appLogger.logger;
            if (logger != null) {
                logger.log(e, 'E', msg, os);
            }

        }
        return false;
    }


    public void startSession(EventSender.CachedPing data) {
        if (data == null) {
            appLogger.log('E', "(%s) Received empty process data on start session", tag);
            return;
        }
        String str = "";
        try {
            str = data.data;
            if (str == null || str.isEmpty()) {
                appLogger.log('E', "(%s) Received empty data on start session", tag);
            } else if (dictionary == null) {
                appLogger.log('E', "(%s) Failed to start session (%s). Missing dictionary object", tag, str);
            } else {
                // Parse errors are caught below and logged, leaving the dictionary and startData
                // unchanged.
                JSONObject json = new JSONObject(str);
                dictionary.loadJson(json);
                // Keeps the parsed start JSON as startData after it has been loaded into the
                // dictionary.
                startData = json;
            }
        } catch (JSONException e) {
            appLogger.log('D', new StringBuilder("Failed parsing play JSON - ").append(str).append(" - ").append(e.getMessage()).toString());
            Object[] os = new Object[]{tag, str};
            Logger2 logger = appLogger.logger;
            if (logger != null) {
                logger.log(e, 'E', "(%s) Failed to start session(%s)", os);
            }
        } catch (Exception e2) {
            Object[] os2 = new Object[]{tag, str};
            Logger2 logger2 = appLogger.logger;
            if (logger2 != null) {
                logger2.log(e2, 'E', "(%s) Failed to start session(%s)", os2);
            }
        }
    }

    public void loadMetadata(EventSender.CachedPing eventData) {
        String data = "";

        String videoType = "";
        if (eventData == null) {
            appLogger.log('E', "Received empty process data on load metadata");
        } else {
            // Collects five dictionary values and passes them to addParams together with the
            // event, before the event data itself is read.
            ArrayList<String> md = new ArrayList<>();
            if (dictionary != null) {
                md.add(dictionary.getValue("nol_programId"));
                md.add(dictionary.getValue("nol_tvStationId"));
                md.add(dictionary.getValue("nol_length"));
                md.add(dictionary.getValue("nol_vidtype"));
                md.add(dictionary.getValue("nol_assetid"));
            }
            addParams(eventData, md);

            try {
                data = eventData.data;
                if (data == null || data.isEmpty()) {
                    appLogger.log('E', "Received empty data on load metadata");
                } else if (dictionary == null) {
                    appLogger.log('E', "Failed to process metadata (" + data + "). Missing data dictionary object");
                } else {
                    JSONObject metadata = parseMetadata(data);
                    if (metadata == null) {
                        appLogger.log('E', "Received invalid metadata (%s) ", data);
                    } else if (isValidType(metadata)) {
                        data = metadata.toString();

                        // The nol_vidtype dictionary value is used as the name of the metadata
                        // field that holds the video type.
                        String field = dictionary.getValue("nol_vidtype");
                        videoType = request.getField(metadata, field);


                        // storeMetadata gets the type as read, before an empty type is defaulted
                        // to "content" below.
                        storeMetadata(metadata, videoType);
                        String contentType = dictionary.getString("nol_contentType");
                        // A missing list falls back to "radio,content" and is written back, so
                        // later calls reuse the default.
                        if (contentType == null || contentType.isEmpty()) {
                            contentType = "radio,content";
                            dictionary.setValue("nol_contentType", contentType);
                        }

                        String staticType = dictionary.getString("nol_staticType");
                        if (staticType == null || staticType.isEmpty()) {
                            staticType = "static,text";
                            dictionary.setValue("nol_staticType", staticType);
                        }

                        // An empty type counts as content: adType 3 and nol_vidtype set to
                        // "content"; any unlisted type gets adType 6.
                        if (videoType == null || videoType.isEmpty()) {
                            adType = 3;
                            videoType = "content";
                            dictionary.setValue("nol_vidtype", videoType);

                        } else if (videoType.equalsIgnoreCase("postroll")) {
                            adType = 0;
                        } else if (videoType.equalsIgnoreCase("midroll")) {
                            adType = 2;
                        } else if (videoType.equalsIgnoreCase("preroll")) {
                            adType = 1;
                        } else if (videoType.equalsIgnoreCase("content")) {
                            adType = 3;
                        } else if (videoType.equalsIgnoreCase("static")) {
                            adType = 4;
                        } else if (videoType.equalsIgnoreCase("radio")) {
                            adType = 5;
                        } else {
                            adType = 6;
                        }

                        // nol_ac defaults to "ad" and becomes "content" if the type appears,
                        // ignoring case, in the comma-separated content list.
                        String[] arrstr = contentType.split(",");
                        String mapedAc = "ad";
                        if (arrstr.length > 0) {
                            for (String v : arrstr) {
                                if (v.equalsIgnoreCase(videoType)) {
                                    mapedAc = "content";
                                    break;
                                }
                            }
                        }
                        // The static list is checked second, so a type in both lists ends as
                        // "static"; with the defaults, "radio" gives content, "text" gives static
                        // and "preroll" gives ad.
                        String[] arrstrs = staticType.split(",");
                        if (arrstrs.length > 0) {
                            for (String v : arrstrs) {
                                if (v.equalsIgnoreCase(videoType)) {
                                    mapedAc = "static";
                                    break;
                                }
                            }
                        }
                        if (mapedAc.equalsIgnoreCase("content")) {
                            dictionary.setValue("nol_ac", "content");
                        } else if (mapedAc.equalsIgnoreCase("static")) {
                            dictionary.setValue("nol_ac", "static");
                        } else {
                            dictionary.setValue("nol_ac", "ad");
                        }
                        String assetId = dictionary.getString("nol_assetid");
                        assetId = assetId != null ? assetId : "";
                        // onLoadMetadata filters run only when no onCmsDetected list exists; a
                        // filter that leaves nol_disabled enabled stops processing here after
                        // remembering the asset id.
                        String key = "onCmsDetected";
                        List<ErrorLogUploader> callbacks = dictionary.callbacks.get(key);
                        if (callbacks == null) {
                            key = "onLoadMetadata";
                            callbacks = dictionary.callbacks.get(key);
                        }
                        if (callbacks != null) {

                            dictionary.runFilters(callbacks, null, true);

                            disabled = ThumbnailFetchRequest.isEnabled(dictionary.values.get("nol_disabled"));
                            if (disabled) {
                                lastAssetId = assetId;
                                return;
                            }
                        }

                        // On a new asset id, compared ignoring case, the onAssetIdChanged filters
                        // run before the onComplete filters, and nol_disabled is checked again
                        // afterwards.
                        if (!assetId.equalsIgnoreCase(lastAssetId)) {
                            key = "onAssetIdChanged";
                            callbacks = dictionary.callbacks.get(key);
                            if (callbacks != null) {

                                dictionary.runFilters(callbacks, null, true);
                            }

                            key = "onComplete";
                            callbacks = dictionary.callbacks.get(key);
                            if (callbacks != null) {

                                dictionary.runFilters(callbacks, null, true);

                            }
                            disabled = ThumbnailFetchRequest.isEnabled(dictionary.values.get("nol_disabled"));
                            if (disabled) {
                                lastAssetId = assetId;
                                return;
                            }
                        }
                        // When neither filter branch ran, disabled still holds the value left by
                        // an earlier call or by sendStartPing.
                        if (disabled) {
                            lastAssetId = assetId;
                            appLogger.log('I', "(%s) Product is disabled on metadata processing", tag);
                        } else {
                            // Content with a new asset id re-arms pfPlayhead so its first playhead
                            // sends a start ping; ad and static metadata set paused, which makes
                            // processPlayhead drop playheads.
                            if (mapedAc.equalsIgnoreCase("content")) {

                                if (assetId.compareToIgnoreCase(lastAssetId) != 0) {
                                    lastAssetId = assetId;
                                    pfPlayhead = true;
                                }
                                paused = false;
                            } else {
                                paused = true;
                            }
                            // nol_isContentResumed names the metadata field that marks resumed
                            // content; if it is enabled, the next playhead sends a start ping.
                            String resumedKeys = dictionary.getValue("nol_isContentResumed");
                            if (request.hasField(metadata, resumedKeys)
                                    && ThumbnailFetchRequest.isEnabled(request.getField(metadata, resumedKeys))) {
                                resumed = true;
                            }

                        }
                    } else {
                        appLogger.log('E', "Invalid video type detected in metadata (%s) ", data);
                    }
                }
            } catch (NumberFormatException e) {
                appLogger.log('W', new StringBuilder("NumberFormatException occurred --> ").append(e.getMessage()).toString());
            } catch (Exception e2) {
                Object[] os = new Object[]{tag, data};
                Logger2 logger = appLogger.logger;
                if (logger != null) {
                    logger.log(e2, 'E', "(%s) Failed to load metadata(%s)", os);
                }
            }
        }


    }

    /**
     * Parses the event data as a playhead and decides whether it triggers a start ping; a
     * non-numeric value is caught below and logged.
     */
    public void processPlayhead(EventSender.CachedPing data) {
        long playhead = 0;
        if (data == null) {
            appLogger.log('E', "(%s) Received empty process data", tag);
            return;
        }
        try {
            playhead = Long.parseLong(data.data);
            // Negative playheads and the disabled, paused and non-zero timerType states all return
            // before lastPlayhead or resumed change.
            if (playhead < 0) {
                appLogger.log('W', "(%s) Negative playhead detected ! Rejecting the playhead (%d)", tag, playhead);
                return;
            }

            if (dictionary == null) {
                appLogger.log('E', "(%s) There is no data dictionary object", tag);
                return;
            }

            if (disabled) {
                appLogger.log('W', "(%s) Product is disabled on playhead processing", tag);
                return;
            }
            if (paused) {
                appLogger.log('W', "(%s) Product is paused on playhead processing", tag);
                return;
            }

            if (timerType != 0) {
                appLogger.log('W', "(%s) Ignoring non-CMS timer controllers for PLAYHEAD driven controllers", tag);
                return;
            }


            // Playheads above 86400 are rejected; otherwise a start ping goes out on the first
            // playhead or when it drops to 0 or 1 from a larger value, e.g. last 120 then 0 sends
            // one, last 120 then 5 does not.
            if (playhead > 86400) {
                appLogger.log('W', "(%s) VOD playhead limit crossed! Rejecting the playhead (%d)", tag, playhead);
                return;
            } else if (pfPlayhead || (lastPlayhead > playhead && (playhead == 0 || playhead == 1))) {
                // First playhead, or the playhead went back to the start
                pfPlayhead = false;
                sendStartPing(data.timestamp, playhead);

            } else {
                // A playhead that is neither first nor a rewind still sends a start ping when
                // loadMetadata flagged resumed content.
                if (resumed) {
                    sendStartPing(data.timestamp, playhead);
                }
            }
            // Both updates run after every accepted playhead, so the resume flag is used at most
            // once.
            resumed = false;
            lastPlayhead = playhead;

        } catch (Exception e) {
            Object[] os = new Object[]{tag, playhead};
            Logger2 logger = appLogger.logger;
            if (logger != null) {

                logger.log(e, 'E', "(%s) Failed to process playhead(%d)", os);
            }
        }
    }


    @Override
    public boolean isAdSlot() {
        // Postroll (0), preroll (1), midroll (2) and unlisted types (6) count as ad slots;
        // content, static and radio do not.
        if (adType == 0 || adType == 1 || adType == 2 || adType == 6)
            return true;
        else
            return false;
    }

    /**
     * Loads the metadata into the dictionary only when getVideoType returns 3 for the type, first
     * resetting the session if shouldResetSession says so.
     */
    public final void storeMetadata(JSONObject metadata, String videoType) {
        if (dictionary != null) {
            if (getVideoType(videoType) == 3) {

                if (shouldResetSession(metadata)) {
                    resetSession();
                }
                dictionary.loadJson(metadata);
            }
        } else {
            appLogger.log('E', "Failed to store metadata to dictionary due to missing data dictionary object");
        }
    }

    @Override
    public boolean accepts(EventSender.CachedPing data) {
        // Every cached ping is accepted; execute itself decides per type what to do.
        return true;
    }

    @Override
    public void close() {

    }

    @Override
    public boolean skipsTimer() {

        return (false);

    }
}
