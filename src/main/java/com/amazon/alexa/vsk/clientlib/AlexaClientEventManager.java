/*
 * Keeps three shared status flags and a static blocking queue of event post jobs, and runs as the
 * single consumer that takes each job, checks connectivity and the endpoint, and then sends it,
 * delays it or drops it. Producers call postEvent, postDiscoveryEvent or postStatusChanged, and
 * each first passes canPostEvent, which needs a valid token state and an application instance id.
 * Delayed retries go through postJobDelayed, which drops a status job whose recorded value no
 * longer matches the current property, so stale changes are not resent. Non-discovery events wait
 * behind discovery with a growing delay, and a realm change resets state and resends discovery
 * first. The constructor must run before any delayed post, since it creates the shared Handler.
 */
package com.amazon.alexa.vsk.clientlib;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;

import app.logging.LogUtils;
import app.util.TextBuilders;

import com.amazon.alexa.vsk.clientlib.AlexaClientManager.EventType;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;

public final class AlexaClientEventManager implements Runnable, AlexaClientManager.EventManager {
    public static final String TAG = AlexaClientEventManager.class.getSimpleName();

    public static final List<AlexaClientEventProperty> statusProperties = new ArrayList<AlexaClientEventProperty>();
    /**
     * Index into statusProperties of the status event sent right after a fresh discovery;
     * resetEventManager restores it to 1, the isAlexaEnabled entry.
     */
    public static int defaultPropertyIndex = 1;

    /**
     * Unbounded, so offer never fails for lack of capacity; run() is the only consumer, while
     * postEvent and DelayedEventPostJob are the producers.
     */
    public static final BlockingQueue<AlexaClientEventPostJob> eventQueue =
        new LinkedBlockingQueue<AlexaClientEventPostJob>();

    /**
     * Assigned by each constructor call; postJobDelayed dereferences it, so it must be set before
     * any delayed post or retry.
     */
    public static Handler handler = null;

    public static AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * True once discovery has been queued or found cached. It is cleared when posting is refused,
     * on reset, or after repeated auth failures, so the next postDiscoveryEvent may try again;
     * run() drops non-discovery events while it is false.
     */
    public static AtomicBoolean discoveryPosted = new AtomicBoolean(false);
    /**
     * Becomes true the first time all three status flags are true in postStatusChanged; until then
     * status changes are not sent at all.
     */
    public static AtomicBoolean initialStatusSent = new AtomicBoolean(false);

    public static String packageName = null;

    /**
     * Latest queued discovery job, read and written only under synchronized(this); a newer
     * discovery cancels it, and a successful send clears it only if it is still the same job.
     */
    public AlexaClientEventPostJob pendingDiscoveryJob = null;

    /**
     * Statuses of the devices which is used when the event is sent
     * to Alexa Service for notifying the status changes.
     * statusProperties.get(0) representing isDownChannelReady,
     * statusProperties.get(1) representing isAlexaEnabled,
     * statusProperties.get(2) representing isAppInForeground
     **/
    static {
        // Insertion order fixes indices 0, 1 and 2, which getPropertyValue, buildStatusPayload,
        // postDiscoveryEvent and the job's delayed poster all use; every flag starts false.
        AlexaClientEventManager.statusProperties.add(new AlexaClientEventProperty("isDownChannelReady", false,
                AlexaClientManager.EventType.EVENT_TYPE_STATUS_DOWN_CHANNEL_READY));
        AlexaClientEventManager.statusProperties.add(new AlexaClientEventProperty("isAlexaEnabled", false,
                AlexaClientManager.EventType.EVENT_TYPE_STATUS_ALEXA_ENABLED));
        AlexaClientEventManager.statusProperties.add(new AlexaClientEventProperty("isAppInForeground", false,
                AlexaClientManager.EventType.EVENT_TYPE_STATUS_VISIBILITY));
    }

    public AlexaClientEventManager() {
        // A Handler built with no arguments binds to the calling thread's Looper, so the
        // constructing thread must have one, and delayed jobs are re-queued on that thread.
        handler = new Handler();
    }

    /**
     * Puts the wrapped job back into the event queue when run.
     */
    public static class DelayedEventPostJob implements Runnable {
        public final AlexaClientEventPostJob job;

        public DelayedEventPostJob(AlexaClientEventPostJob job) {
            this.job = job;
        }

        @Override
        public void run() {
            // Only re-queues the job; the run loop then checks network, endpoint and discovery
            // state again before sending.
            eventQueue.offer(job);
        }
    }

    /**
     * Drops a status job whose value differs from the current property: an isAppInForeground=true
     * job is discarded once that flag is false again. Discovery and other non-status types are
     * never skipped. Otherwise it schedules the job after delay ms and returns true; a null job
     * throws.
     */
    public static boolean postJobDelayed(final AlexaClientEventPostJob job, final long delay) {
        if (job == null) throw new NullPointerException();

        boolean skip = (EventType.EVENT_TYPE_STATUS_DOWN_CHANNEL_READY.equals(job.eventType) && getPropertyValue(0) != job.statusValue)
                || (EventType.EVENT_TYPE_STATUS_ALEXA_ENABLED.equals(job.eventType) && getPropertyValue(1) != job.statusValue)
                || (EventType.EVENT_TYPE_STATUS_VISIBILITY.equals(job.eventType) && getPropertyValue(2) != job.statusValue);
        if (skip) {
            LogUtils.debug(TAG, TextBuilders.newBuilderOf("Associated status value was changed. Ignoring Event:")
                    .append(job.eventType).append(",StatusValue:").append(job.statusValue).toString());
            return false;
        }
        handler.postDelayed(new DelayedEventPostJob(job), delay);
        return true;
    }

    // MessageId uses a random UUID.
    public static String generateMessageId() {
        return UUID.randomUUID().toString();
    }

    /**
     * Generates the deviceId.
     *
     * Format is androidId##skillId##skillStage##packageName
     *
     * @return deviceId
     */
    public static String buildDeviceIdentifier() {
        // ANDROID_ID falls back to Build.SERIAL when empty. Each part is sanitized, so no part can
        // contain '#' and the "##" separators stay unambiguous; a package "com.example.app"
        // becomes "com-example-app". The holder's context must already be set.
        final AlexaClientManager manager = AlexaClientManager.getInstance();
        final String androidId = Settings.Secure.getString(
                AlexaClientManager.AlexaClientManagerHolder.instance.context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // Adding packageName to deviceName of the device to make it unique to an app.
        return new StringBuilder()
                .append(sanitizeForId(TextUtils.isEmpty(androidId) ? Build.SERIAL : androidId))
                .append("##").append(sanitizeForId(manager.skillId))
                .append("##").append(sanitizeForId(manager.skillStage))
                .append("##").append(sanitizeForId(getPackageName()))
                .toString();
    }

    public static String getPackageName() {
        // Computed once and cached; with no context yet the "-" placeholder is cached too, because
        // packageName is then no longer null.
        if (packageName == null) {
            final Context context = AlexaClientManager.getInstance().context;
            packageName = (context == null)? "-" : context.getPackageName();
        }

        return packageName;
    }

    public static void postDiscoveryEvent() {
        if (!canPostEvent(EventType.EVENT_TYPE_DISCOVERY))
            return;

        // If discovery was already posted for the current configuration, it is not posted again.
        boolean isPossibleToReloadState = AlexaClientDiscoveryEventManager.isDiscoveryCached();

        // Cached path: restores the saved state and marks discovery posted without sending it,
        // then only re-sends the isAlexaEnabled status when that flag is true.
        if (isPossibleToReloadState) {
            AlexaClientDiscoveryEventManager.saveDiscoveryState();
            discoveryPosted.set(true);
            LogUtils.debug(TAG, "Discovery event had already been posted!");

            if (statusProperties.get(1).value) {
                // If Alexa is enabled, we are posting the alexa enabled status-change event.
                postStatusChanged(statusProperties.get(1));
            }
        } else if (!discoveryPosted.get()) {
            // Initiate discovery only when alexa is enabled
            if (statusProperties.get(1).value) {
                // The flag is set before queuing so repeated calls do not queue discovery twice.
                // The status event queued right after it is held back by run() until discovery is
                // delivered.
                discoveryPosted.set(true);
                AlexaClientDiscoveryEvent.postDiscoveryEvent();
                postStatusChanged(statusProperties.get(defaultPropertyIndex));
            }
        }
    }

    @Override
    public void run() {
        // networkRetryCount only feeds logs. count drives the back-off min(count*5000, 60000) ms:
        // count 3 gives 15 s, and from count 12 on the delay stays at 60 s; it returns to 0 after
        // a successful send.
        int networkRetryCount = 0;
        int count = 0;

        // Processes the queued event jobs in an infinite loop.
        for (;;) {
            AlexaClientEventPostJob job = null;

            try {
                // take blocks until a job arrives; an interrupt is logged and the loop keeps
                // running, so this thread never exits.
                job = eventQueue.take();

                boolean networkAvailable = false;
                ConnectivityManager cm =
                        (ConnectivityManager) AlexaClientManager.getInstance().context
                            .getSystemService(Context.CONNECTIVITY_SERVICE);

                if (cm != null) {
                    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                    networkAvailable = activeNetwork != null && activeNetwork.isConnected();
                }

                if (networkAvailable) {
                    AlexaApiEndpointProvider.AlexaApiEndpointResult result =
                            AlexaClientManager.AlexaClientManagerHolder.instance.endpointProvider.getEndpoint();

                    AlexaApiEndpoint endpoint = result.endpoint;
                    String url = null;
                    if (endpoint != null) {
                        // A discovery job passes through and is sent to the new realm; any other
                        // event resets the manager, queues a fresh discovery and re-posts itself
                        // with the growing delay.
                        if (result.realmChanged && !AlexaClientManager.EventType.EVENT_TYPE_DISCOVERY.equals(job.eventType)) {
                            // On a realm change, reset and resend discovery before this event.
                            final StringBuilder info = new StringBuilder();
                            info.append("Realm change detected while sending event ")
                                    .append(job.eventType)
                                    .append(". Delaying event and resending discovery to new realm.");

                            resetEventManager();
                            LogUtils.debug(TAG, info.toString());
                            AlexaClientDiscoveryEvent.postDiscoveryEvent();
                            ++count;
                            postJobDelayed(job, Math.min(count * 5000L, 60000L));
                            continue;
                        }
                        url = endpoint.baseUrl + "/v3/events";
                    } else {
                        // No endpoint: the job waits for the delay the provider returns, and count
                        // is left unchanged.
                        postJobDelayed(job, result.delayMs);
                        LogUtils.warn(TAG, new StringBuilder().append("Failed to get event gateway endpoint for Event: ")
                                .append(job.eventType).append(", StatusValue: ").append(job.statusValue)
                                .append(", Delayed for: ").append(result.delayMs).toString());
                        continue;
                    }
                    // The testing flag skips the discovery gate and sends every event straight
                    // away.
                    if (AlexaClientManager.isFlagEnabled("postEventAlwaysForTesting")) {
                        job.sendEvent(url);
                        count = 0;
                        networkRetryCount = 0;
                        continue;
                    }
                    else if (!AlexaClientManager.EventType.EVENT_TYPE_DISCOVERY.equals(job.eventType) && !AlexaClientDiscoveryEventManager.discoveryPosted.get()) {
                        // Reached for a non-discovery event while the discovery manager's
                        // delivered flag, separate from this class's discoveryPosted, is still
                        // false.
                        count++;

                        // If discovery is still in flight the event waits with back-off; if
                        // discovery was abandoned the event is dropped and not re-queued.
                        if (discoveryPosted.get()) {
                            final StringBuilder info = new StringBuilder();
                            info.append("Discovery is not delivered yet,")
                                .append("Event:").append(job.eventType)
                                .append(",StatusValue:").append(job.statusValue)
                                .append(",Delayed:").append(count);

                            LogUtils.debug(TAG, info.toString());
                            postJobDelayed(job, Math.min(count * 5000L, 60000L));
                        } else {
                            LogUtils.debug(TAG, "Discovery is cancelled due to server-side failure. Drop the Event:"
                                    + job.eventType);
                            count = 0;
                        }

                        networkRetryCount = 0;
                        continue;
                    }

                    // On failure, sendEvent's response handling schedules any retry itself, so
                    // count is not reset here.
                    if (job.sendEvent(url)) {
                        synchronized (this){
                            // Under the same lock as postEvent and resetEventManager, so a newer
                            // discovery queued meanwhile is not cleared by mistake.
                            if (job == pendingDiscoveryJob){
                                pendingDiscoveryJob = null;
                            }
                        }

                        count = 0;
                    }

                    networkRetryCount = 0;
                } else {
                    networkRetryCount++;
                    count = 0;

                    // Without network, an event that has no discovery behind it is dropped rather
                    // than retried.
                    if (!job.isDiscoveryEvent() && !discoveryPosted.get()) {
                        LogUtils.debug(TAG, "Discovery is cancelled due to server-side failure. Drop the Event:"
                                + job.eventType);
                        continue;
                    }

                    final StringBuilder info = new StringBuilder();
                    info.append("Network is not available,")
                            .append("Event:").append(job.eventType)
                            .append(",StatusValue:").append(job.statusValue)
                            .append(",Delayed:").append(networkRetryCount);
                    LogUtils.debug(TAG, info.toString());

                    // Retry after a fixed 5 second delay.
                    postJobDelayed(job, 5000L);
                }
            } catch (final InterruptedException e) {
                LogUtils.error(TAG, "Exception while posting event." + e);
            }
        }
    }

    /**
     * Needs an auth manager whose state equals 4 and a non-empty applicationInstanceId; otherwise
     * it logs why and returns false.
     */
    public static boolean canPostEvent(final EventType type) {
        final AlexaClientManager manager = AlexaClientManager.getInstance();

        if (manager.authManager == null)
            return false;

        final boolean isTokenValid = ((AlexaClientAuthManager) manager.authManager).state == 4;

        if (!isTokenValid) {
            StringBuilder info = new StringBuilder();
            info.append("Can't post event:").append(type).append(", ").append("LWA access token is not valid yet.");
            LogUtils.warn(TAG, info.toString());
            return false;
        }

        if (TextUtils.isEmpty(manager.applicationInstanceId)) {
            StringBuilder info = new StringBuilder();
            info.append("Can't post event:").append(type).append(", applicationInstanceId is not valid yet.");
            LogUtils.warn(TAG, info.toString());
            return false;
        }

        return true;
    }

    /**
     * Asynchronously post entire Alexa event to Alexa cloud.
     *
     * @param message message to send to Alexa.
     */
    public boolean postEvent(final EventType type, boolean value, String message) {

        // A refused discovery clears discoveryPosted so that a later postDiscoveryEvent can queue
        // it again.
        if (!canPostEvent(type)) {
            if (EventType.EVENT_TYPE_DISCOVERY.equals(type)) {
                // Invalid state for sending discovery event. Resend if valid state arises
                discoveryPosted.set(false);
                LogUtils.debug(TAG, "Reset to send Discovery event again at next status changed time!");
            }
            return false;
        }

        // A null or empty message is rejected before any job is built.
        if (TextUtils.isEmpty(message)) {
            LogUtils.debug(TAG, "Empty JSON message is not allowed!");
            return false;
        }
        AlexaClientEventPostJob job = new AlexaClientEventPostJob(type, value, message);


        // A new discovery supersedes a queued one: the old job is flagged canceled, so sendEvent
        // skips it when it is taken from the queue.
        if (EventType.EVENT_TYPE_DISCOVERY.equals(type)){
            synchronized (this){
                //Set pending job canceled when new Discovery is posted while we are waiting for the job.
                if (pendingDiscoveryJob != null){
                    pendingDiscoveryJob.canceled.set(true);
                }
                pendingDiscoveryJob = job;
            }
        }

        // Offer cannot fail on the unbounded queue; true means queued, not delivered.
        eventQueue.offer(job);
        return true;
    }

    /**
     * Clears both discovery flags, the stored discovery time, hash and last instance id, and
     * cancels any pending discovery job; commit writes synchronously.
     */
    public void resetEventManager() {
        LogUtils.debug(TAG, "Event Manager reset! Discovery will be resent on next status change.");
        AlexaClientDiscoveryEventManager.discoveryPosted.set(false);

        final SharedPreferences.Editor editor = AlexaClientManager.getInstance().preferences.edit();
        editor.putLong("DiscoveryEventPostTime", 0L);
        editor.putString("DiscoveryEventCapabilitiesHash", "");
        editor.putString("LastApplicationInstanceId", "");
        editor.commit();
        discoveryPosted.set(false);

        synchronized (this){
            if (pendingDiscoveryJob != null){
                pendingDiscoveryJob.canceled.set(true);
                pendingDiscoveryJob = null;
            }
        }
        defaultPropertyIndex = 1;
    }

    /**
     * Adds the other status entries in the order visibility, enabled, down-channel, leaving out
     * the one matching type. For EVENT_TYPE_STATUS_ALEXA_ENABLED the array holds isAppInForeground
     * then isDownChannelReady; for any other type all three appear.
     */
    public static JSONArray buildStatusPayload(final EventType type) throws JSONException {
        final JSONArray statusPayload = new JSONArray();

        // Includes all devices states except the state associated with the sending event
        if (!EventType.EVENT_TYPE_STATUS_VISIBILITY.equals(type))
            statusPayload.put(statusProperties.get(2).toJson());
        if (!EventType.EVENT_TYPE_STATUS_ALEXA_ENABLED.equals(type))
            statusPayload.put(statusProperties.get(1).toJson());
        if (!EventType.EVENT_TYPE_STATUS_DOWN_CHANNEL_READY.equals(type))
            statusPayload.put(statusProperties.get(0).toJson());

        return statusPayload;
    }

    // Replace all non-alphanumeric characters.
    public static String sanitizeForId(final String input) {
        // Each character that is not a digit or ASCII letter becomes one '-', so length is kept:
        // "a.b_c" becomes "a-b-c". Character.isDigit also accepts non-ASCII digits. Null input
        // throws.
        final StringBuilder buffer = new StringBuilder();


        for (final char character : input.toCharArray()) {
            if (Character.isDigit(character)
                    || (character >= 'a' && character <= 'z')
                    || (character >= 'A' && character <= 'Z')) {
                buffer.append(character);
            } else {
                buffer.append("-");
            }
        }
        
        return buffer.toString();
    }

    /**
     * Asynchronously post status changed event to Alexa cloud.
     *
     * @param property status device property changed
     */
    public static void postStatusChanged(final AlexaClientEventProperty property) {

        // The first status event waits until all three flags are true, and only then is the given
        // property sent. Changes made before that are not queued, so they reach the service only
        // through later payloads.
        if (!canPostEvent(property.eventType))
            return;

        // Need at least all 3 devices state events for initital Alexa.ApplicationState event
        if (!initialStatusSent.get()) {
            // Initital state changes are set and sent
            if (statusProperties.get(0).value && statusProperties.get(1).value && statusProperties.get(2).value){
                initialStatusSent.set(true);
                AlexaClientStatusChangedEvent.postEvent(property);
            }
        }
        else {
            AlexaClientStatusChangedEvent.postEvent(property);
        }
    }

    /**
     * pos must be 0, 1 or 2, the indices filled by the static initializer.
     */
    public static boolean getPropertyValue(final int pos) {
        return statusProperties.get(pos).value;
    }
}
