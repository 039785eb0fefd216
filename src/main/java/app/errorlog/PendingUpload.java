/*
 * Uploads pings kept in a local pending table, at most one per scheduled run. Each call to
 * shouldContinue checks that the table holds rows and that config and playback state allow
 * uploads. It then sorts the stored pings by how many send attempts each has had and sends the
 * first one no task is already sending. A ping stored with status 7 is first rebuilt from its
 * saved JSON through a processor's builder and URL. Each send is a PendingPingTask that records
 * its id in pendingTasks and attemptCounts; its callbacks delete the ping or leave it for a later
 * run, and always clear the in-flight entry.
 */
package app.errorlog;

import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

public class PendingUpload extends Scheduler.ScheduledTask {

    /**
     * Owner of the shared helpers; the constructor reads config from it, and shouldContinue reads
     * every other dependency from it on each run.
     */
    public AppLogger context = null;
    public Clock2 config = null;
    /**
     * Ping id to the task currently sending that ping; an id present here is skipped by
     * shouldContinue until a callback removes it.
     */
    public Map<Long, PendingPingTask> pendingTasks = null;
    /**
     * Ping id to the number of PendingPingTask objects created for it; ids with no entry sort as
     * zero attempts.
     */
    public Map<Long, Integer> attemptCounts = null;

    /**
     * Held for the whole body of a run in shouldContinue; the task callbacks below change the maps
     * without taking it.
     */
    public Lock lock2 = new ReentrantLock();

    public PendingUpload(Scheduler pManager, long appStart, AppLogger pContext) {
        // The third value is never below 1000: an appStart of 250 is passed as 1000, while 5000 is
        // passed unchanged.
        pManager.super("AppPendingUpload", 0L, (appStart > 1000L ? appStart : 1000L));

        this.context = pContext;
        this.config = context.config;
        this.pendingTasks = new HashMap<Long, PendingPingTask>();
        this.attemptCounts = new HashMap<Long, Integer>();
    }

    @Override
    public boolean shouldContinue() {

        EventSender eventSender = context.eventSender;
        PlaybackBridge pPlaybackBridge = context.playbackBridge;
        RequestManager requestManager = context.requestManager;
        HttpResponse2 pHttpResponse = context.httpResponse;

        // All five objects are read again on each run, so a dependency set on context after
        // construction is picked up on the next call.
        if ((eventSender != null) && (pPlaybackBridge != null) && (requestManager != null) && (pHttpResponse != null) && (config != null)) {
            PendingPingTask p = null;
            ArrayList<EventSender.CachedPing> cachedPings = null;
            String ping = "";

            try {
                // Locked inside the try so the finally block releases it on every return path,
                // including the early returns below.
                this.lock2.lock();

                long itemCount = eventSender.count();
                if (itemCount <= 0) {
                    // the table is empty, there is no need for a next run
                    context.log((char) 'D', "No more pending pings to upload");
                    return false;
                }

                // Uploads wait while config is unavailable, blocked, suspended, or while the
                // playback bridge has uploads turned off; returning true leaves the rows in place
                // for a later run.
                if (config.isAvailable()) {
                    if (config.isBlocked()) {
                        return true;
                    }

                    if (!pPlaybackBridge.uploadEnabled) {
                        return true;
                    }
                } else {
                    return true;
                }

                if (config.isSuspended()) {
                    return true;
                } 
                
                // Table id 2 is the same one the task callbacks delete from, so a successful
                // upload removes exactly the row read here.
                cachedPings = (ArrayList<EventSender.CachedPing>) eventSender.query(2, -1, -1, 0, true);
                
                // pings with fewer send attempts come first
                Collections.sort(cachedPings, new Comparator<EventSender.CachedPing>() {
                            @Override
                            public int compare(EventSender.CachedPing p1, EventSender.CachedPing p2) {
                                
                                Integer i1 = null;
                                Integer i2 = null;
                                Integer v1 = 0;
                                Integer v2 = 0;
                                // Collections.sort is stable, so pings with equal counts keep the
                                // order the query returned them in. For example, ids with counts
                                // 3, none and 1 sort as none (0), then 1, then 3.
                                if ((attemptCounts != null) && (p1 != null) && (p2 != null)) {
                                    i1 = attemptCounts.get(p1.id);
                                    i2 = attemptCounts.get(p2.id);
                                }
                                if (i1 != null) {
                                    v1 = i1;
                                }
                                if (i2 != null) {
                                    v2 = i2;
                                }

                                return v1 - v2;
                            }
                        });

                // upload the first ping that no task is sending yet
                Iterator it = cachedPings.iterator();
                // The loop sends at most one ping: continue skips in-flight ids, and the break at
                // the end exits after the first one that is tried or when the iterator runs out.
                while (true) {
                    if (it.hasNext()) {
                        EventSender.CachedPing c = (EventSender.CachedPing) it.next();
                        long taskId = c.id;
                        // is a task already sending this event?
                        if ((pendingTasks != null) && pendingTasks.containsKey(taskId)) {
                            continue;
                        }

                        String vodUrl = "";
                        try {
                            // findProcessor picks the builder and URL for rebuilding a status 7
                            // ping; getProcessor below is asked separately for the send-time
                            // offset rules.
                            FeatureFlags2 pVodTask = pHttpResponse.findProcessor(c.dataType);
                            CEFBuilder2 b = null;
                            if (pVodTask != null) {
                                vodUrl = pVodTask.getUrl();
                                b = pVodTask.getBuilder();
                            }

                            try {
                                String pendingPing = c.data;
                                int pingType = c.status;
                                // A status 7 row holds saved JSON rather than a ready ping, so it
                                // is loaded into the builder and parsed against the processor URL
                                // to produce one.
                                if (pingType == 7) {
                                    if ((b != null) && (vodUrl != null) && !vodUrl.isEmpty()) {
                                        if ((pendingPing != null) && !pendingPing.isEmpty()) {
                                            b.load(new JSONObject(pendingPing));
                                        }

                                        ping = b.parse(vodUrl);

                                        if ((ping != null) && !ping.isEmpty()) {
                                            String adlimit = b.get("nol_limitad");
                                            String useroptout = b.get("nol_useroptout");

                                            // The opt-out flag is added only when both keys are
                                            // present; a non-numeric limit value is logged and the
                                            // ping is sent without the flag.
                                            if ((adlimit != null) && (useroptout != null)) {
                                                try {
                                                    ping = config.addOptOutFlag(ping, useroptout, Integer.parseInt(adlimit));
                                                } catch (NumberFormatException nfe) {
                                                    LogWriter logWriter = context.logWriter;
                                                    if (logWriter != null) {
                                                        logWriter.log(nfe, (char) 'E', "Error while adding optout flag to parsed ping", new Object[]{});
                                                    }
                                                }
                                            }

                                            pendingPing = ping;
                                            // Switching the status to 3 marks the rebuild as done;
                                            // if any step above fails, the status stays 7.
                                            pingType = 3;
                                            context.log((char) 'D', "generate PING from PENDING");
                                        } else {
                                            context.log((char) 'W', "parsing failed. Can't send PING from PENDING");
                                        }
                                    } else {
                                        context.log((char) 'W', "no dictionary or URL to parse. Can't send PING from PENDING");
                                    }
                                }
                                // A status 7 row that could not be rebuilt is not sent, and the
                                // run ends without trying later pings.
                                if (pingType == 7) {
                                    break;
                                }
                                if ((ping != null) && !ping.isEmpty()) {
                                    pendingPing = ping;
                                }

                                if ((pendingPing != null) && !pendingPing.isEmpty()) {
                                    long timeSent = c.time;
                                    int vtype = c.dataType;
                                    pVodTask = pHttpResponse.getProcessor(vtype);
                                    // For processors other than type 9, the placeholder becomes
                                    // the current offset value, and vtoff is the gap since the
                                    // ping was stored. With offset 1500 and stored time 1200,
                                    // "&vtoff=300" is appended; with stored time 1600 the gap is
                                    // -100 and nothing is appended.
                                    if ((pVodTask != null) && (pVodTask.getType() != 9)) {
                                        Pair myoffsets = pPlaybackBridge.getOffsets(Clock2.now());
                                        long offset = (Long) myoffsets.first - timeSent;
                                        pendingPing = pendingPing.replace("DEFAULTSENDTIME", String.valueOf(myoffsets.first));
                                        if (offset >= 0) {
                                            pendingPing += "&vtoff=" + offset;
                                        }
                                    }
                                    pendingPing += Clock2.pingSuffix();
                                    // Creating the task registers the id as in flight and counts
                                    // the attempt before the request is even started.
                                    p = new PendingPingTask(requestManager, pendingPing, taskId, pingType, timeSent);
                                    p.send();
                                }

                            } catch (Exception e) {
                                // Failures for one ping are logged with the processor URL and do
                                // not stop the run from returning true.
                                context.log(e, 10, (char) 'E', "Failed sending pending ping from PENDING: %s", new Object[]{vodUrl});
                            }
                        } catch (Exception ex) {
                            context.log(ex, 10, (char) 'E', "Failed sending pending ping from PENDING: %s", new Object[]{vodUrl});
                        }
                    }
                    break;
                }

            } catch (Exception ex) {
                LogWriter logWriter = context.logWriter;
                if (logWriter != null) {
                    logWriter.log(ex, (char) 'E', "Error while sending pending pings from PENDING to Census", new Object[]{});
                }
            } catch (Error ex) {
                LogWriter logWriter = context.logWriter;
                if (logWriter != null) {
                    logWriter.log(ex, (char) 'E', "An unrecoverable error encountered inside AppTaskPendingUploader#execute : " + ex.getMessage(), new Object[]{});
                }
            } finally {
                if (this.lock2 != null) {
                    this.lock2.unlock();
                }
            }

            return true;
        } else {
            context.log(10, (char) 'E', "Could not upload pings from PENDING. Missing cache, config, request manager or processor manager objects", new Object[]{});
        }

        return false;
    }

    /**
     * One send of one stored ping. The constructor updates the outer maps, and exactly one of
     * onResponse or onFailure is expected to remove it from pendingTasks again.
     */
    public class PendingPingTask extends RequestManager.RequestHandler {

        public RequestManager.MeterRequest sender = null;
        public Long pendingId = -1L;
        /**
         * Overwritten by the constructor with the row status, which is 3 after a successful
         * rebuild.
         */
        public int pingType = 14;
        public String payload = null;
        public long timestamp = 0;

        public PendingPingTask(RequestManager manager, String payload, long pendingId, int state, long timestamp) {

            manager.super("AppTaskPendingUploader");

            // Both numeric arguments are 60 * 1000, that is 60000; this task receives the
            // request's callbacks.
            this.sender = manager.new MeterRequest("AppTaskPendingUploader", this, 60 * 1000, 60 * 1000);

            this.pendingId = pendingId;
            if (pendingTasks != null) {
                pendingTasks.put(this.pendingId, this);
            }
            if (attemptCounts != null) {
                // The count grows by one per task: the first send of an id stores 1, the next
                // stores 2, and so on.
                Integer attemptCount = attemptCounts.get(this.pendingId);
                if (attemptCount == null) {
                    attemptCount = 1;
                } else {
                    attemptCount++;
                }
                attemptCounts.put(this.pendingId, attemptCount);
            }

            this.pingType = state;
            this.timestamp = timestamp;

            this.payload = payload;
        }

        public void send() {
            // A null sender or a send that returns false is only logged here; the map entries made
            // by the constructor are left as they are.
            if (this.sender == null || !this.sender.send(2, payload, this.pingType, this.timestamp)) {
                context.log(9, (char) 'E', "Failed sending message (for pending table): %s", new Object[]{this.payload});
            }
        }

        @Override
        public void onStart(String threadName, long timeStamp) {
            //nothing todo
        }

        @Override
        public void onMessage(String threadName, long timeStamp) {
            //nothing todo
        }

        @Override
        public void onResponse(String threadName, long timeStamp, RequestManager.Response2 response) {
            context.log((char) 'D', "PENDING UPLOAD ended successfully");

            context.log((char) 'D', "Sent pending data ping successfully - %s", new Object[]{(payload == null || payload.isEmpty() ? "EMPTY" : payload)});

            // Successfully uploaded this ping, so remove it from the local store
            context.eventSender.delete(2, pendingId);
            
            // If we manage their ids,
            // remove ping id from our list.
            if (attemptCounts != null) {
                attemptCounts.remove(this.pendingId);
            }
            // If we manage their ids,
            // task has finished executing, remove it from our list.
            if ((pendingTasks != null) && pendingTasks.containsKey(this.pendingId)) {
                pendingTasks.remove(this.pendingId);
            }
        }

        @Override
        public void onFailure(String threadName, long timeStamp, Exception exception) {
            context.log((int) 9, (char) 'E', "Failed to send data ping from PENDING table", new Object[]{});

            context.log((char) 'D', "Failed sending pending data ping - %s", new Object[]{(payload == null || payload.isEmpty() ? "EMPTY" : payload)});
            
            Integer attemptCount = null;
            if (attemptCounts != null) {
                attemptCount = attemptCounts.get(pendingId);
            }
            // the ping stays in the local store for a retry unless its attempts are untracked or exhausted
            if ((attemptCount == null) || (attemptCount >= Integer.MAX_VALUE)) {
                
                context.eventSender.delete(2, pendingId);
                // If we manage their ids,
                // remove ping id from our list.
                if (attemptCounts != null) {
                    attemptCounts.remove(this.pendingId);
                }
            }
            // If we manage their ids,
            // task has finished executing, remove it from our list.
            if ((pendingTasks != null) && pendingTasks.containsKey(this.pendingId)) {
                // Removing the in-flight entry on failure is what lets a later run retry the same
                // id.
                pendingTasks.remove(this.pendingId);
            }
        }
    }
}
