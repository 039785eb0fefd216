/*
 * Single access point for the app's general settings, stored in the private SharedPreferences file
 * general_preferences. Getters read a key with a default, and setters write through one shared
 * Editor. Local profiles and the selected Vid are kept as JSON strings and parsed with a Gson
 * built with Stag's generated adapter factory.
 */
package app.content;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.media.constants.SupportedMediaType;
import com.symerex.client.connect.core.profile.LocalProfiles;
import com.symerex.client.rest.data.Vid;
import com.vimeo.stag.generated.Stag;

import java.io.IOException;

/**
 * Utility class for reading/writing common shared preferences for accessing global information,
 * almost in the (anti) "singleton" way.
 */
public class Preferences {

    public static Preferences instance = null;
    public Gson gson;
    /**
     * One Editor is reused by all setters, so any change left pending on it is written by
     * whichever commit or apply comes next.
     */
    public SharedPreferences.Editor editor;
    public SharedPreferences preferences;
    /**
     * Static and created on first use by either profile method, then reused.
     */
    public static TypeAdapter<LocalProfiles> profilesAdapter;

    public Preferences(final Context context) {
        gson = new GsonBuilder().registerTypeAdapterFactory(new Stag.Factory()).create();
        preferences = context.getSharedPreferences("general_preferences", Context.MODE_PRIVATE);
        editor = preferences.edit();
    }
    /**
     * Lazily created without locking, using the application context from AppManager.
     */
    public static Preferences getInstance() {
        if (instance == null) {
            instance = new Preferences(AppManager.getAppContext());
        }
        return instance;
    }


    /**
     * Defaults to true, so EPG mode counts as on until something stores false.
     */
    public boolean isEpgModeEnabled() {
        return preferences.getBoolean("pref_epg_mode_enabled", true);
    }
    //if we want to remove the EPG Mode and the first visible content.
    public void clearEpgState() {
        // Each removal is committed on its own, so the two keys are written synchronously one
        // after the other.
        editor.remove("pref_epg_mode_enabled").commit();
        editor.remove("pref_first_visible_channel_id").commit();
    }

    public void setEulaAccepted(boolean userVisible) {
        editor.putBoolean("EULA_ACCEPTED", userVisible);
        editor.commit();
    }

    public boolean isEulaAccepted()
    {
        return preferences.getBoolean("EULA_ACCEPTED", false);
    }

    public String getLoggedInUserId()
    {
        String loggedInEnvelopeId = preferences.getString("logged_in_usern_id", "");
        return loggedInEnvelopeId;
    }

    /**
     * Records that the home screen was opened at least once.
     */
    public void markAppLaunched() {
        // Unlike the commit-based setters, this uses apply, which writes to disk asynchronously.
        editor.putBoolean("prefs_key_app_launched", true).apply();
    }

    public boolean isLoginHappened() {
        return  preferences.getBoolean("prefs_key_login_happened", false);
    }

    public String getFirstVisibleChannelId() {
        return  preferences.getString("pref_first_visible_channel_id", "");
    }


    /**
     * Read by PermissionManager to open its dialog in settings mode.
     */
    public void setDontAskAgainPermissionMode(boolean msg) {
        editor.putBoolean("dont_ask_again_permission_mode", msg);
        editor.commit();
    }

    /**
     * Get the saved thumbnail for all the media type.
     *
     * @param isListKey true if the thumbnail template is special for List views otherwise false.
     * @param mediaType the media type of the template.
     * @return A saved thumnail template depending on the key.
     */
    public String getThumbnailTemplate(boolean isListKey, SupportedMediaType mediaType) {
        // Each media type has one key for list views and one for other views, e.g. RECORDING with
        // isListKey true reads recording_thumbnail_list_template; a missing key gives an empty
        // string.
        switch (mediaType) {
            case LIVE:
                return !isListKey ?
                        preferences.getString("live_thumbnails_template", ""):
                        preferences.getString("live_thumbnail_list_template", "");
            case RECORDING:
                return !isListKey ?
                        preferences.getString("recording_thumbnails_template", ""):
                        preferences.getString("recording_thumbnail_list_template", "");
            case VOD:
                return !isListKey ?
                        preferences.getString("vod_thumbnails_template", ""):
                        preferences.getString("vod_thumbnail_list_template", "");
            // Any other media type has no template.
            default:
                return "";
        }
    }

    public LocalProfiles getLocalProfiles(){
        String data = "";
        if(profilesAdapter==null){
            profilesAdapter = gson.getAdapter(LocalProfiles.class);
        }
        LocalProfiles localProfiles = null;
        data = preferences.getString("local_profile_data", "");

        if (data != null) {
            // A parse failure is swallowed, and null is returned.
            try {
                localProfiles = profilesAdapter.fromJson(data);
            }catch (IOException e) {

            }
        }
        return localProfiles;
    }

    public void setLocalProfiles(LocalProfiles localProfiles){
        if(profilesAdapter==null){
            profilesAdapter = gson.getAdapter(LocalProfiles.class);
        }
        // Serialised with the same Stag-backed adapter used for reading, then committed
        // synchronously.
        String data = profilesAdapter.toJson(localProfiles);
        editor.putString("local_profile_data", data);
        editor.commit();

    }

    public Vid getSelectedVid(){
        Vid vid;
        String ev = preferences.getString("vid_selected_data", "");
        // Parsed with the shared Gson rather than a cached adapter; the stored string defaults to
        // empty when it was never saved.
        vid = gson.fromJson(ev, Vid.class);

        return vid;
    }


}
