package com.symerex.client.connect.core.featureflags

import app.content.util.ContentUtils
import app.featureflags.FeatureFlagPropertyDelegate as FeatureFlagProperty

class FeatureFlagPropertyCalculatedValue(val flag: FeatureFlagProperty) : () -> Boolean {
    override fun invoke(): Boolean {
        // Checked first, so overridden flags still throw until configJson is set.
        val config = ContentUtils.configJson
            ?: throw IllegalStateException("FeatureFlags not initialized, make sure they are initialized in your application class")

        // A non-null override wins over the json config and the default value
        flag.onDisabled?.invoke()?.let { return it }

        // Only an explicit false gates the flag off; null or true falls through.
        if (flag.onEnabled?.invoke() == false) {
            return false
        }

        return if (config.has(flag.jsonKey)) {
            config[flag.jsonKey].asBoolean
        } else {
            flag.defaultValue
        }
    }
}
