/*
 * Reads the selected Vid from preferences and supplies its carrier, product, display name and
 * version. Carrier, product and version fall back to string resources when the value is missing or
 * empty; display name falls back to null. A lazily created singleton holds the context used for
 * those resource lookups.
 */
package app.vid.settings;

import android.content.Context;

import com.symerex.client.rest.data.Vid;
import com.symerex.client.rest.data.Vids;

import app.base.AppStrings;
import app.codec.ByteInterleaveCodec;
import app.content.Base64Decoder;
import app.content.Preferences;
import app.track.model.StringUtils;

import java.util.Collections;
import java.util.List;

import rx.subjects.PublishSubject;

public class VidInfoManager {

    /**
     * Must be assigned before any getter that falls back to a string resource, because getInstance
     * never sets it.
     */
    public Context context;
    public static VidInfoManager instance;
    public PublishSubject<Boolean> stateSubject = PublishSubject.create();
    public VidPair vidPair;
    public final ByteInterleaveCodec vidSettings =
            new ByteInterleaveCodec(Base64Decoder.INSTANCE);

    public static VidInfoManager getInstance() {
        // Created on the first call and reused after that.
        instance = instance == null ? new VidInfoManager() : instance;
        return instance;
    }

    public String getCarrier() {
        Vid vids = Preferences.getInstance().getSelectedVid();
        if (vids != null) {
            // An empty or missing carrier falls back to the default resource, just as when no Vid
            // is selected.
            return StringUtils.isNotEmpty(vids.carrier) ? vids.carrier : context.getString(AppStrings.default_config_carrier);
        } else {
            return context.getString(AppStrings.default_config_carrier);
        }
    }

    public static List getVidList(Vids vids) {
        // Returns the stored list when StringUtils reports it non-empty; otherwise returns an
        // immutable empty list.
        return StringUtils.isNotEmpty(vids.vid_list) ? vids.vid_list : Collections.emptyList();
    }

    public String getProduct() {
        Vid vids = Preferences.getInstance().getSelectedVid();
        if (vids != null) {
            return StringUtils.isNotEmpty(vids.product) ? vids.product : context.getString(AppStrings.default_config_product);
        } else {
            return context.getString(AppStrings.default_config_product);
        }
    }

    public String getDisplayName() {
        Vid vids = Preferences.getInstance().getSelectedVid();
        if (vids != null) {
            // Unlike the other getters there is no resource default, so callers must handle null.
            return StringUtils.isNotEmpty(vids.display_name) ? vids.display_name : null;
        } else {
            return null;
        }
    }

    public String getVersion() {
        Vid vids = Preferences.getInstance().getSelectedVid();
        if (vids != null) {
            return StringUtils.isNotEmpty(vids.version) ? vids.version : context.getString(AppStrings.default_config_version);
        } else {
            return context.getString(AppStrings.default_config_version);
        }
    }

    /**
     * Immutable key and value pair of strings.
     */
    public static class VidPair {
        public final String key;
        public final String value;

        public VidPair(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }
}
