/*
 * Chooses variants from a JSON map of manual overrides keyed by experiment display name, and falls
 * back to hash bucketing whenever an override is absent or doesn't resolve.
 */
package app.experiments.variant;

import com.symerex.client.rest.data.ab.ExperimentData;

import app.track.model.StringUtils;

import java.util.UUID;

import org.json.JSONObject;

public class OverrideVariantSelector implements VariantSelector {

    public JSONObject overrides;
    public VariantSelector fallbackSelector;

    public OverrideVariantSelector(JSONObject overrides) {
        // Set before the null check, but a null map still throws, so no instance exists without
        // overrides.
        this.fallbackSelector = new HashVariantSelector();
        if (overrides != null) {
            this.overrides = overrides;
            return;
        }
        throw new IllegalArgumentException("JSONObject must not be null");
    }

    @Override
    public int selectVariantIndex(UUID activeProfileId, ExperimentData experimentData) {
        // optString yields no text for a missing key, which sends experiments without an entry
        // straight to the fallback.
        String variant = overrides.optString(experimentData.display_name);
        if (StringUtils.isNotEmpty(variant)) {
            // A value that passes this check is taken as a variant index and used only when it is
            // below the variant count; a larger index falls back. Otherwise a value matching
            // control gives -1, and anything else is compared with the variant display names.
            if (variant.matches("")) {
                int selected = Integer.parseInt(variant);
                if (selected < experimentData.variants.size()) {
                    return selected;
                }
            } else if ("control".matches(variant.toLowerCase())) {
                return -1;
            } else {
                for (int i = 0; i < experimentData.variants.size(); i++) {
                    if (variant.equals(experimentData.variants.get(i).display_name)) {
                        return i;
                    }
                }
            }
        }
        return fallbackSelector.selectVariantIndex(activeProfileId, experimentData);
    }

}
