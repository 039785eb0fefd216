/*
 * Singleton that holds the library's configuration and entry points; initialize has to run before
 * the rest. The first initialize validates its input, hashes the sorted capabilities, creates the
 * auth manager, event manager and endpoint provider, registers the lifecycle callbacks and screen
 * receiver, starts the foreground poller and requests a token. Later calls only compare the
 * capability hash and reset the event manager when it changed. setAlexaEnabled and
 * setDownChannelReady update status properties 1 and 0 and post a discovery event until discovery
 * has been posted, and a StatusChanged event after that. isFlagEnabled reads the static flags map.
 */
package com.amazon.alexa.vsk.clientlib;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import app.log.Logger;
import app.util.TextBuilders;

import com.amazon.identity.auth.device.api.authorization.AuthorizationManager;
import com.amazon.identity.auth.device.api.authorization.Scope;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicBoolean;

public final class AlexaClientManager {
    public static final Map<String, String> flags;

    /**
     * Hex MD5 of the sorted, dash-joined capabilities from the last accepted initialize; later
     * calls compare their hash against it.
     */
    public static String capabilitiesHash;
    /**
     * Becomes true on the first initialize call. Later calls only compare the capability hash.
     */
    public static AtomicBoolean initialized;

    /**
     * Set by the first initialize; an activity passed in is replaced by its application context
     * before it is stored.
     */
    public Context context;

    public interface EventManager {}
    public interface AuthManager {
        void handleActivityStart(Activity activity);

        boolean refreshAccessToken();
    }

    public EventManager eventManager;
    /**
     * Always assigned an AlexaClientAuthManager in initialize; other classes cast it back to that
     * type.
     */
    public AuthManager authManager;

    private AlexaClientManager() {}

    static {
        initialized = new AtomicBoolean(false);
        flags = new HashMap<>();
    }

    /** EventType values represents the various type of events supported by VSK **/
    public static enum EventType {
        EVENT_TYPE_DISCOVERY,
        EVENT_TYPE_STATUS_DOWN_CHANNEL_READY,
        EVENT_TYPE_STATUS_ALEXA_ENABLED,
        EVENT_TYPE_STATUS_VISIBILITY,
        EVENT_TYPE_USER,
    }

    public String applicationInstanceId;
    public String skillId;
    public String skillStage;

    public List<String> capabilities;

    public AlexaApiEndpointProvider endpointProvider;
    public SharedPreferences preferences;

    /**
     * Holder Class for static inner helper
     */
    public static class AlexaClientManagerHolder {
        /**
         * The instance is created when the holder class is first used, so the JVM's class
         * initialization makes creation happen once.
         */
        public static final AlexaClientManager instance = new AlexaClientManager();
    }

    /** return alexa client manager's singleton instance **/
    public static AlexaClientManager getInstance() {
        return AlexaClientManagerHolder.instance;
    }

    /**
     * Must call the method before use this library.
     * @param context is either Application Context or Activity context
     * @param skillId skill_id to run
     * @param skillStage skill stage
     * @param capabilities user selected capabilties
     * @return AlexaClientManager
     */

    public AlexaClientManager initialize(Context context, String skillId, String skillStage, List<String> capabilities) {
        // Checked before the initialized flag, so even a repeat call with no capabilities throws.
        if (capabilities == null || capabilities.isEmpty()) {
            throw new IllegalArgumentException("At least one capability must be provided!");
        }

        // TreeSet sorts and removes duplicates, so order and repeats don't change the hash; for
        // example [b, a, a] becomes the text "a-b-".
        Set<String> caps = new TreeSet<>();
        for (String cap: capabilities) {
            caps.add(cap);
        }

        StringBuilder capsText = new StringBuilder();
        for (String cap : caps) {
            capsText.append(cap).append("-");
        }

        String _capabilitiesHash = null;
        try {
            MessageDigest m = MessageDigest.getInstance("MD5");
            m.update(capsText.toString().getBytes());
            byte[] digest = m.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte aDigest : digest) {
                // Masks the signed byte to 0..255 and left-pads it to two hex digits, so byte 0x0A
                // gives "a" and then "0a"; the 16 digest bytes give 32 characters.
                String hashText = Integer.toHexString(0xFF & aDigest);
                while (hashText.length() < 2) {
                    hashText = "0" + hashText;
                }
                hexString.append(hashText);
            }
            _capabilitiesHash = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // Falls back to an empty hash if the algorithm is unavailable.
            _capabilitiesHash = "";
        }

        // Atomically marks the library initialized; every later call takes this branch and never
        // reruns the setup below, even with a different context, skill id or stage.
        if (initialized.getAndSet(true)) {
            // The same capability set leaves everything unchanged.
            if (capabilitiesHash.equals(_capabilitiesHash)) {
                Logger.d("AlexaClientManager","Library had been initialized already!");
            } else {
                StringBuilder builder = TextBuilders.newBuilderPair("Capabilities are changed. Restart the event manager!\n",
                        "Capabilities:\n");
                for (String cap : capabilities) {
                    builder.append("with " + cap + "\n");
                }
                Logger.d("AlexaClientManager", builder.toString());

                capabilitiesHash = _capabilitiesHash;
                // For a changed set, stores a copy of the new list and resets the event manager;
                // skill id, stage and context keep their first values.
                this.capabilities = new ArrayList(capabilities);
                ((AlexaClientEventManager)this.eventManager).resetEventManager();
            }
            return this;
        }

        // These argument checks run only on the first call.
        if(context == null) {
            throw new IllegalArgumentException("Valid application context must be provided!");
        }

        if(TextUtils.isEmpty(skillId)) {
            throw new IllegalArgumentException("Valid skill id must be provided!");
        }

        if(TextUtils.isEmpty(skillStage)) {
            throw new IllegalArgumentException("Valid skill stage must be provided!");
        }

        capabilitiesHash = _capabilitiesHash;

        /**
         * Save preferences information
         */
        preferences = context.getSharedPreferences("com.amazon.alexa.vskclient.sharedpreference", Context.MODE_PRIVATE);

        /**
         * Setup AUTH and Event Manager (in pair)
         */
        this.authManager = new AlexaClientAuthManager();
        // Both managers are created before the endpoint provider, which is given the auth manager.
        this.eventManager = new AlexaClientEventManager();

        /**
         * Setup API ENdpoint
         */
        this.endpointProvider = new AlexaApiEndpointProvider(authManager, preferences);

        this.skillId = skillId;

        this.skillStage = skillStage;

        this.capabilities = new ArrayList(capabilities);

        /**
         * Get and convert application context
         */
        if (context instanceof Activity) {
            Logger.d("AlexaClientManager","You are calling VSK initialize() from Activity." +
                    "We are recommend to call it from your Application.onCreate() function!");
            // Swaps an activity for its application context, which is stored and later cast to
            // Application to register the lifecycle callbacks.
            context = context.getApplicationContext();
        }

        this.context = context;

        Logger.d("AlexaClientManager", "Alexa Client Manager Initialization Started!");

        /**
         * Display current version information
         */
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // Logs the version from manifest meta-data when present, otherwise a built-in default.
            if (ai.metaData != null) {
                Object vskVersion = ai.metaData.get("com.amazon.alexa.vsk.clientlib.version");
                Logger.d("AlexaClientManager","VSK Client Library: "+vskVersion);
            } else {
                Logger.d("AlexaClientManager","VSK Client Library: 1.4.3");
            }
        } catch (PackageManager.NameNotFoundException e){
            Logger.d("AlexaClientManager","Exception while getting meta-data for VSK client library");
        }

        StringBuilder builder = new StringBuilder();
        // The summary logs only whether an application instance id is set, not the id itself.
        builder.append("SkillId:"+skillId+"\n")
                .append("SkillStage:"+skillStage+"\n")
                .append("has ApplicationInstanceId: " + !TextUtils.isEmpty(this.applicationInstanceId)
                        + "\n")
                .append("endpointId:" + AlexaClientEventManager.buildDeviceIdentifier()+"\n")
                .append("Capabilities:\n");
        for (String cap : capabilities) {
            builder.append(" with " + cap + "\n");
        }
        Logger.d("AlexaClientManager", builder.toString());

        /**
         * Register Alexa Lifecycle callback
         */
        ((Application) context).registerActivityLifecycleCallbacks(new AlexaClientLifecycleManager());

        /**
         * Lesson #1: how to detect your activity on foreground or not
         */
        AlexaClientEventManager.handler.postDelayed(AlexaClientLifecycleManager.activityChecker, 1000);

        /**
         * Lesson #2: How to detect screen saver ON/OFF or sleep mode ON/OFF?
         *   Install a BroadcastReceiver for the relevant screen events.
         */
        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_DREAMING_STARTED);
        screenFilter.addAction(Intent.ACTION_DREAMING_STOPPED);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        // The receiver gets the four screen saver and screen on/off actions that
        // LifecycleBroadcastReceiver handles.
        AlexaClientManager.getInstance().context.registerReceiver(AlexaClientLifecycleManager.screenReceiver, screenFilter);

        /**
         * Start LWA: request a token for the auth manager's scopes
         */
        AlexaClientAuthManager auth = (AlexaClientAuthManager)this.authManager;
        Logger.d("AlexaClientAuthManager", "StartLWA ....");
        // Auth state 3 is set before the token request; the result comes back through
        // getTokenListener.
        auth.setState(3);
        Context lwaContext = AlexaClientManager.getInstance().context;
        Scope[] scopes = auth.buildScopes();
        // Requests a token for the scopes that the auth manager builds.
        AuthorizationManager.getToken(lwaContext, scopes, AlexaClientAuthManager.getTokenListener);

        return this;
    }

    /**
     * Set Alexa ON/OFF
     * @param isEnable on/off
     */
    public AlexaClientManager setAlexaEnabled(boolean isEnable) {
        Logger.d("AlexaClientManager","setAlexaEnabled as " + isEnable);
        // Property 1 holds the enabled flag and follows the same rule: post only when setValue
        // returns true, as discovery before discoveryPosted is set and as StatusChanged after.
        if(AlexaClientEventManager.statusProperties.get(1).setValue(isEnable)) {
            AlexaClientEventManager.defaultPropertyIndex = 1;
            if (AlexaClientEventManager.discoveryPosted.get()) {
                AlexaClientEventManager.postStatusChanged(AlexaClientEventManager.statusProperties.get(1));
            } else {
                AlexaClientEventManager.postDiscoveryEvent();
            }
        }

        return this;
    }

    /**
     * Connect the library into Alexa Service
     * @param isReady if Down channel is connected.
     * @param applicationInstanceId application instance id
     * @return AlexaClientManager
     */
    public AlexaClientManager setDownChannelReady(boolean isReady, String applicationInstanceId) {
        Logger.d("AlexaClientManager", "setDownChannelReady as " + isReady);
        // An empty instance id is rejected only when isReady is true; false skips straight to
        // updating property 0.
        if(isReady) {
            if(TextUtils.isEmpty(applicationInstanceId)) {
                throw new IllegalArgumentException("Valid application instance id must be provided when setDownChannelReady as True!");
            } else {
                Logger.d("AlexaClientManager","ApplicationInstanceId set.");

                // After discovery, an id that differs ignoring case replaces the stored one,
                // resets the event manager and clears property 0 if it was true, so the
                // setValue(isReady) below starts from false.
                if(AlexaClientEventManager.discoveryPosted.get()) {
                    if(!this.applicationInstanceId.equalsIgnoreCase(applicationInstanceId)) {
                        this.applicationInstanceId = applicationInstanceId;
                        ((AlexaClientEventManager)eventManager).resetEventManager();
                        AlexaClientEventProperty goodProperty = AlexaClientEventManager.statusProperties.get(0);
                        if(goodProperty.value) {
                            goodProperty.setValue(false);
                        }
                    }
                } else {
                    // Before discovery, stores the id and posts discovery with property 0 as the
                    // default.
                    this.applicationInstanceId = applicationInstanceId;
                    if(!AlexaClientEventManager.discoveryPosted.get()) {
                        AlexaClientEventManager.defaultPropertyIndex = 0;
                        AlexaClientEventManager.postDiscoveryEvent();
                    }
                }
            }
        }

        // Runs for both values of isReady, after the id handling above.
        if(AlexaClientEventManager.statusProperties.get(0).setValue(isReady)) {
            AlexaClientEventManager.defaultPropertyIndex = 0;
            if(AlexaClientEventManager.discoveryPosted.get()) {
                AlexaClientEventManager.postStatusChanged(AlexaClientEventManager.statusProperties.get(0));
            } else{
                AlexaClientEventManager.postDiscoveryEvent();
            }
        }
        return this;
    }

    /**
     * Check a flag if it is enabled or not
     * @param key flag name
     * @return true if the flag is set to "true"
     */
    public static boolean isFlagEnabled(String key) {
        // Missing keys and any value other than "true" in any case count as disabled; for example
        // "TRUE" is on and "yes" is off.
        if(AlexaClientManager.flags.containsKey(key)) {
            return String.valueOf(true).equalsIgnoreCase(AlexaClientManager.flags.get(key));
        } else {
            return false;
        }
    }


}
