package app.errorlog;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.nielsen.app.sdk.AppLaunchPingDTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state here is static, shared by every caller. The methods that need prefs or appContext do
 * nothing until those fields are set.
 */
public class AppLaunchMeasurementManager {
    public static int startupDelay = 5;

    public static int pingLimit = 200;
  public static  int un = -1;

    public static   SharedPreferences prefs = null;
    public static  SharedPreferences launchPrefs = null;
    public static Context appContext = null;

    /**
     * This method is used to remove session time details from SharedPreference
     */
    public static void clearSessionState() {

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove("FgStartTime");
            editor.remove("FgEndTime");
            editor.remove("isCrashed");
            editor.apply();
        }

    }

    /**
     * This method is used to save the session time in JSONObject format.
     *
     * @param totalduration
     * @param isCrashed
     */
    public static void savePing(long totalduration, boolean isCrashed) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("totalduration", totalduration);
            // The crash flag is stored as 1 or 0 because readPingDetails reads "crashflag" back
            // with getInt.
            int crash = isCrashed ? 1 : 0;
            jsonObject.put("crashflag", crash);
            // The keys written here must match the ones readPingDetails reads: totalduration and
            // timestamp with getLong, crashflag with getInt.
            jsonObject.put("timestamp", ThumbnailFetchRequest.timestamp());
            storePingDetails(jsonObject);
        } catch (JSONException e) {
            Log.e("NielsenAPPSDK", new StringBuilder("AppLaunchMeasurementManager :: createPing:: JSONException occured").append(e.getMessage()).toString());
        }
    }


    /**
     * This method is used to store the session time (Start and end time) details in sharedpreference
     *
     * @param isStart
     * @param timeInMillis
     * @param isCrashed
     */
    public static void storeSessionTimes(boolean isStart, long timeInMillis, boolean isCrashed) {

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (isStart) {  // Put Foreground start time value in storage
                editor.putLong("FgStartTime", timeInMillis);
            } else {      // Put Foreground end time value in storage
                editor.putLong("FgEndTime", timeInMillis);
            }
            // isCrashed is rewritten by both the start and the end write, so the last call decides
            // the stored value.
            editor.putBoolean("isCrashed", isCrashed);
            editor.apply();
        }

    }


    /**
     * This method is used to stop the running sessions when the SDK goes to background
     */
    public static void stopSessionsOnBackground() {

        // Values are copied into a list before any command is sent, so the loop below works on
        // that snapshot rather than the live map.
        List<AppLogger> list = new ArrayList<>();
        HashMap<Long, AppLogger> map;
        if ((map = ThumbnailFetchRequest.appLoggers) != null) {
            Set<Long> keys = map.keySet();

            for (Long k : keys) {
                list.add(map.get(k));
            }

        }

        for (AppLogger value : list) {
            if (value != null) {
                HttpResponse2 response = value.response;
                if (response != null) {

                    // backgroundFlag is cleared for every response, including those that keep
                    // playing.
                    response.backgroundFlag = false;
                    boolean isSuccess = false;

                    // While media plays no command is sent, so isSuccess stays false, the log
                    // reports FAILED and sessionActive is left unchanged.
                    if (response.playing) {
                        response.logger.log('I', "SDK is in background while media is still playing ! Hence ignoring the SESSION STOP on BACKGROUND");
                    } else {
                        isSuccess = response.sendCommand(2, "CMD_BACKGROUND");
                    }

                    response.logger.log('I', new StringBuilder("SESSION STOP ON BACKGROUND ").append(isSuccess ? "SUCCEEDED" : "FAILED").toString());
                    // sessionActive is cleared only when the background command succeeded.
                    if (isSuccess) {
                        response.sessionActive = false;
                    }


                }
            }
        }
    }


    /**
     * This method is used to store ping details in sharedpreference
     *
     * @param pingDetails
     */
    public static void storePingDetails(JSONObject pingDetails) {
        if (appContext != null) {
            // The static launchPrefs field is refetched and overwritten on every call.
            launchPrefs = appContext.getSharedPreferences("AppLaunchParamsPrefs", Context.MODE_PRIVATE);

            if ((pingDetails != null) && (launchPrefs != null)) {

                String decodedpings = null;
                String encodedpings = null;

                try {
                    //get the ping details from sharedpreference
                    encodedpings = launchPrefs.getString("LaunchParams", null);

                    // A missing or empty stored string starts a new array holding only this ping.
                    if (encodedpings != null && encodedpings.length() != 0) {
                        JSONArray jsonArray = null;
                        //decode the ping details from encoded one
                        decodedpings = ThumbnailFetchRequest.decode(encodedpings);
                        // A malformed stored array throws here. The catch below logs it, this ping
                        // is dropped and the stored value is left as it was.
                        jsonArray = new JSONArray(decodedpings);

                        // Only an array of exactly pingLimit entries is trimmed. The oldest entry
                        // (index 0) is dropped before the append, e.g. 200 stored with limit 200
                        // gives 199 kept plus the new one, still 200. setLaunchPingLimit trims any
                        // larger store.
                        if (jsonArray.length() == pingLimit) {

                            JSONArray subArr = new JSONArray();
                            for (int i = 1; i < jsonArray.length(); i++) {
                                subArr.put(jsonArray.get(i));
                            }
                            jsonArray = subArr;

                        }

                        //put the ping details json object to json array
                        jsonArray.put(pingDetails);

                        //encode the whole ping details
                        encodedpings = ThumbnailFetchRequest.encode(jsonArray.toString());

                        SharedPreferences.Editor editor = launchPrefs.edit();
                        if (editor != null) {
                            editor.putString("LaunchParams", encodedpings);
                            // commit writes synchronously, unlike the apply used for the session
                            // keys.
                            editor.commit();
                        }

                    } else {

                        //initialize new JsonArray and put the ping details to that array
                        JSONArray jsNew = new JSONArray();
                        jsNew.put(pingDetails);

                        //encode the whole ping details
                        encodedpings = ThumbnailFetchRequest.encode(jsNew.toString());

                        SharedPreferences.Editor editor = launchPrefs.edit();
                        if (editor != null) {
                            editor.putString("LaunchParams", encodedpings);
                            editor.commit();
                        }
                    }

                } catch (Exception e) {
                    Log.e("NielsenAPPSDK", new StringBuilder("AppLaunchMeasurementManager :: storePingDetails:: Exception occured").append(e.getMessage()).toString());
                }
            } else {
                Log.e("NielsenAPPSDK", "AppLaunchMeasurementManager :: storePingDetails:: Error in storing ping details. Invalid json object / unable to get shared preference object.");
            }
        }
    }

    /**
     * This method is used to set the launch ping storage limit and drop the oldest stored pings above it.
     *
     * @param limit
     */
    public static void setLaunchPingLimit(int limit) {
        // The new limit is kept even when appContext is null, so later stores use it.
        pingLimit = limit;
        if (appContext != null) {
            launchPrefs = appContext.getSharedPreferences("AppLaunchParamsPrefs", Context.MODE_PRIVATE);

            if (launchPrefs == null) {
                Log.e("NielsenAPPSDK", "AppLaunchMeasurementManager :: setLaunchPingLimit:: Error while setting launch pings storage limit. Unable to get shared preference object.");
                return;
            }

            try {
                //get the ping details from sharedpreference
                String encodedpings = launchPrefs.getString("LaunchParams", null);

                if (encodedpings != null && encodedpings.length() != 0) {
                    //decode the ping details from encoded one
                    String decodedpings = ThumbnailFetchRequest.decode(encodedpings);
                    JSONArray jsonArray = new JSONArray(decodedpings);
                    int length = jsonArray.length();

                    //keep only the latest pings within the limit
                    if (length > pingLimit) {
                        JSONArray subArr = new JSONArray();
                        // Keeps the newest pingLimit entries, e.g. 250 stored with limit 200 keeps
                        // indices 50 to 249. A limit of zero or below leaves an empty array.
                        for (int i = length - pingLimit; i < length; i++) {
                            subArr.put(jsonArray.get(i));
                        }

                        //encode the whole ping details
                        encodedpings = ThumbnailFetchRequest.encode(subArr.toString());

                        SharedPreferences.Editor editor = launchPrefs.edit();
                        if (editor != null) {
                            editor.putString("LaunchParams", encodedpings);
                            editor.commit();
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("NielsenAPPSDK", new StringBuilder("AppLaunchMeasurementManager :: setLaunchPingLimit:: Exception occured").append(e.getMessage()).toString());
            }
        }
    }

    /**
     * This method is used to read ping details from sharedpreference
     *
     * @return
     */
    public static ArrayList<AppLaunchPingDTO> readPingDetails() {
        // Returns null when there is no context, no prefs or nothing stored, or when an exception
        // is thrown before the list is created. An exception part way through the loop returns the
        // entries read so far.
        ArrayList<AppLaunchPingDTO> launchPings = null;
        if (appContext != null) {
            launchPrefs = appContext.getSharedPreferences("AppLaunchParamsPrefs", Context.MODE_PRIVATE);

            if (launchPrefs == null) {
                Log.e("NielsenAPPSDK", "AppLaunchMeasurementManager :: readPingDetails:: Error in reading ping details. Unable to get shared preference object.");
                return launchPings;
            }

            String decodedpings = null;
            String encodedpings = null;
            JSONArray jsonArray = null;
            JSONObject jsonObject = null;

            try {
                //get the ping details from shared preference
                encodedpings = launchPrefs.getString("LaunchParams", null);

                if (encodedpings != null && encodedpings.length() != 0) {
                    //decode the ping details from encoded one
                    decodedpings = ThumbnailFetchRequest.decode(encodedpings);
                    (jsonArray) = new JSONArray(decodedpings);
                    launchPings = new ArrayList<AppLaunchPingDTO>();

                    for (int i = 0; i < jsonArray.length(); i++) {
                        AppLaunchPingDTO pingObj = new AppLaunchPingDTO();
                        (jsonObject) = jsonArray.getJSONObject(i);

                        // A missing key or a non-object entry throws, which ends the loop.
                        pingObj.b = jsonObject.getLong("totalduration");
                        pingObj.c = jsonObject.getInt("crashflag");
                        pingObj.d = jsonObject.getLong("timestamp");
                        launchPings.add(pingObj);
                    }
                }
                Log.d("NielsenAPPSDK", "Ping Details from Storage ----> " + launchPings);
            } catch (Exception e) {
                Log.e("NielsenAPPSDK", new StringBuilder("AppLaunchMeasurementManager :: readPingDetails:: Exception occured").append(e.getMessage()).toString());
            }

        }
        return launchPings;

    }


    /**
     * This method is used to clear the launch pings from the storage.
     */
    public static void clearLaunchPingsFromStorage() {
        if (appContext != null) {
            launchPrefs = appContext.getSharedPreferences("AppLaunchParamsPrefs", Context.MODE_PRIVATE);

            if (launchPrefs != null) {
                try {
                    SharedPreferences.Editor editor = null;
                    //get the ping details from sharedpreference
                    String encodedpings = launchPrefs.getString("LaunchParams", null);

                    // Only an existing store is rewritten. It is replaced with an encoded empty
                    // array rather than removed.
                    if (encodedpings != null && encodedpings.length() != 0) {

                        JSONArray jsonArray = new JSONArray();
                        jsonArray = new JSONArray(jsonArray.toString());

                        //encode the whole ping details
                        encodedpings = ThumbnailFetchRequest.encode(jsonArray.toString());

                        editor = launchPrefs.edit();
                        if (editor != null) {
                            editor.putString("LaunchParams", encodedpings);
                            editor.commit();
                        }
                    }
                } catch (Exception e) {
                    if (AppApi.isLoggable('E'))
                        Log.e("NielsenAPPSDK", new StringBuilder("AppLaunchMeasurementManager :: clearLaunchPingsFromStorage:: Exception occured").append(e.getMessage()).toString());
                }
            }
        }
    }

    public static void reportPingDetails(ArrayList<AppLaunchPingDTO> launchPingDetailsList) {
        List<AppLogger> listAppLoggers = new ArrayList<>();
        HashMap<Long, AppLogger> map;
        if ((map = ThumbnailFetchRequest.appLoggers) != null) {
            Set<Long> keys = map.keySet();

            for (Long k : keys) {
                listAppLoggers.add(map.get(k));
            }

        }

        // Details go to the first non-null response only. HashMap iteration order is unspecified,
        // so which logger receives them is not fixed. A null list is sent as the string "NULL".
        for (AppLogger value : listAppLoggers) {
            if (value != null) {
                HttpResponse2 response = value.response;
                if (response != null) {
                    response.sendDetails(launchPingDetailsList != null ? launchPingDetailsList.toString() : "NULL");
                    break;
                }
            }
        }

    }

    // Disable only AppLaunch Measurement
    public static void setAppLaunchDisabled(boolean shouldDisableAppLaunch) {
        // Before prefs is set nothing is cleared and the flag itself is not recorded.
        if (prefs == null) { // Not inited the SDK yet as from application point of view.
            return;
        }
        // Only disabling clears the session keys and the stored pings. Enabling just writes the
        // flag.
        if (shouldDisableAppLaunch) {        // Checking, if user has disabled App SDK API
            clearSessionState();            // Clearing Session Data
            clearLaunchPingsFromStorage();  // Clearing all launch pings
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("APP_LAUNCH_DISABLED", shouldDisableAppLaunch);
        editor.apply();
    }


    /**
     * Method to set AppSDK as disable.
     * @param shouldDisableSDK
     */
    public static void setSdkDisabled(boolean shouldDisableSDK) {
        if (prefs == null) { // Not inited the SDK yet as from application point of view.
            return;
        }

        //clear session data along with unsent pings
        clearSessionState();            // Clearing Session Data
        clearLaunchPingsFromStorage();  // Clearing all launch pings, if any

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("SDK_DISABLED", shouldDisableSDK);
        editor.apply();
    }

}
