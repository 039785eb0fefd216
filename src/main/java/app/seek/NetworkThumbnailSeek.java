/*
 * Builds seek-bar thumbnail entries from a JSON index fetched over the network. The constructor
 * runs setup and then requestThumbnails, which hands a JsonResponseHandler to its
 * ThumbnailFetcher. The response lambda does one of three things. It retries through RetryAction
 * after 30 seconds, or gives up if three minutes have passed since startTime. Otherwise it parses
 * the index into items, itemsPerPage and totalItems, then calls loadAt and reports through
 * progressListener. release nulls the pending handler's callback and cancels any scheduled retry
 * before the superclass release.
 */
package app.seek;

import android.content.Context;
import android.util.Log;

import com.symerex.visualseek.MobiVisualSeek;
import com.symerex.visualseek.MobiVisualSeekProvider;

import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.Pair;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkThumbnailSeek extends MobiVisualSeek {
    public JsonResponseHandler pendingRequest;
    public rx.Subscription retrySubscription;

    public NetworkThumbnailSeek(Context context, TimeSource config, Pair<String, String> nameAndType, String name, SeekCallback listener, int time, int length, MobiVisualSeekProvider.VS_MEDIA_TYPE mediaType, int max) {
        super(context, config, nameAndType, name, listener, time, length, mediaType, max);
        // Without a context or a non-empty name nothing is fetched, and the listener is told at
        // once with a null response, a zero interval and true.
        if (this.appContext != null && this.name != null && !"".equalsIgnoreCase(this.name)) {
            super.setup();
            requestThumbnails();
        } else {
            this.progressListener.onResponse(null, 0, true);
        }
    }

    @Override
    public synchronized void release() {
        if (this.pendingRequest != null) {
            this.pendingRequest.callback = null;
        }
        if (this.retrySubscription != null) {
            this.retrySubscription.unsubscribe();
            this.retrySubscription = null;
        }
        super.release();
    }

    public final void requestThumbnails() {
        this.pendingRequest = new JsonResponseHandler(this.config, this, (httpResponse2, response) -> {
            Long now = Long.valueOf(this.clock.getTimeMillis());
            if (httpResponse2.statusCode != 200) {
                // Keep retrying for up to three minutes after the start time
                if (now.longValue() - this.startTime > 180000) {
                    this.progressListener.onResponse(httpResponse2, 0, true);
                } else {
                    // Cancels any earlier retry timer so at most one retry is pending at a time.
                    if (this.retrySubscription != null) {
                        this.retrySubscription.unsubscribe();
                        this.retrySubscription = null;
                    }
                    this.retrySubscription = rx.Completable.timer(30L, TimeUnit.SECONDS).onErrorComplete().doOnCompleted(new RetryAction(this)).subscribe();
                }
            } else {
                if (response != null) {
                    try {
                        JSONArray thumbnails = (JSONArray) response.get("thumbnails");
                        List<ThumbEntry> list = this.items;
                        String filename = thumbnails.getJSONObject(0).getString("file");
                        // Keeps the first entry's file name from its first '.' onward, e.g.
                        // "12.jpg" gives ".jpg", which the live branch appends to the names it
                        // generates.
                        String filename2 = filename.substring(filename.indexOf("."), filename.length());
                        // vod, catchup and recordings take every listed entry as is; live
                        // generates its own entries; any other class adds nothing.
                        if (!"vod".equalsIgnoreCase(this.mediaClass) && !"catchup".equalsIgnoreCase(this.mediaClass) && !"recordings".equals(this.mediaClass)) {
                            if ("live".equalsIgnoreCase(this.mediaClass)) {
                                this.totalItems = this.windowMillis;
                                int secondEntryTime = Integer.parseInt(thumbnails.getJSONObject(1).getString("time"));
                                int firstEntryTime = Integer.parseInt(thumbnails.getJSONObject(0).getString("time"));
                                // The gap between the first two listed times becomes itemsPerPage
                                // only when positive, otherwise the previous value stays; fewer
                                // than two entries makes getJSONObject(1) throw a JSONException,
                                // caught below.
                                if (secondEntryTime > firstEntryTime) {
                                    this.itemsPerPage = secondEntryTime - firstEntryTime;
                                }
                                int startTime = Long.valueOf(this.startTime / 1000).intValue();
                                // Finds the first listed time at or after startTime in seconds,
                                // then generates an entry every itemsPerPage seconds across
                                // windowMillis/1000 seconds. E.g. time 600, step 6 and a 60000 ms
                                // window give 600, 606, …, 660, named "100.jpg" to "110.jpg".
                                for (int i = 0; i < thumbnails.length(); i++) {
                                    int time = Integer.parseInt(thumbnails.getJSONObject(i).getString("time"));
                                    if (time >= startTime) {
                                        for (int j = time; j <= (this.windowMillis / 1000) + time; j += this.itemsPerPage) {
                                            String file = String.valueOf(j / 6) + filename2;
                                            list.add(new ThumbEntry(j, file));
                                        }
                                        break;
                                    }
                                }
                            }
                        } else {
                            for (int i2 = 0; i2 < thumbnails.length(); i2++) {
                                JSONObject thumbnail = thumbnails.getJSONObject(i2);
                                list.add(new ThumbEntry(Integer.parseInt(thumbnail.getString("time")), thumbnail.getString("file")));
                            }
                            // Gap between the first two parsed entries, used as itemsPerPage only
                            // if positive.
                            int i22 = list.get(1).time - list.get(0).time;
                            if (i22 > 0) {
                                this.itemsPerPage = i22;
                            }
                            if ("vod".equalsIgnoreCase(this.mediaClass)) {
                                // VOD length is the last entry's time; catchup and recordings use
                                // the window length instead.
                                this.totalItems = list.get(list.size() - 1).time;
                            } else {
                                this.totalItems = this.windowMillis;
                            }
                            computePageSize();
                        }
                    } catch (JSONException jsone) {
                        Log.e("t", "Failed to buildAndRequestVSData() with exception " + jsone.getMessage());
                    }
                }
                // Reached for every 200 response, even when the body was null or parsing failed,
                // so the listener gets whatever itemsPerPage was last set.
                loadAt(now);
                if (this.progressListener != null) {
                    this.progressListener.onResponse(httpResponse2, this.itemsPerPage, true);
                }
            }
        });
        // The request URL is the media tag of the handler's seek; nothing is fetched when the
        // handler has no fetcher.
        String media = this.pendingRequest.seek.getMediaTag();
        ThumbnailFetcher fetcher = this.pendingRequest.fetcher;
        if (fetcher != null) {
            fetcher.fetch(media, this.pendingRequest);
        }
    }

    @Override
    public String getMediaTag() {
        // Catchup names get their start and end placeholders filled in seconds, e.g. startTime
        // 1000000 ms and a 60000 ms window give 1000 and 1060.
        if (this.name.contains("catchup")) {
            return this.name.replace("<start_time>", Long.toString(this.startTime / 1000))
                    .replace("<end_time>", Long.toString((this.startTime / 1000) + (this.windowMillis / 1000)));
        }
        return this.name;
    }
}
