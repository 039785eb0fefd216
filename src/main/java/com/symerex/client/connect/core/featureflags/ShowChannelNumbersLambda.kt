package com.symerex.client.connect.core.featureflags

import app.base.AppStrings
import app.settings.AppConfigOverrides

/**
 * Returns the value of the [AppStrings.pref_display_channel_number] override, or null when
 * the flag should fall back to the json config and its default value
 */
class ShowChannelNumbersLambda : () -> Boolean? {
    /**
     * Used as onDisabled, so a non-null result becomes the flag value outright, skipping the
     * onEnabled gate.
     */
    override fun invoke(): Boolean? {
        return AppConfigOverrides.getBooleanOverride(AppStrings.pref_display_channel_number)
    }
}
