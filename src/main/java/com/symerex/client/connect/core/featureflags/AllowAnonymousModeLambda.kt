package com.symerex.client.connect.core.featureflags

/**
 * Anonymous mode is only allowed while [FeatureFlags.enableOutOfHome] is enabled
 */
class AllowAnonymousModeLambda : () -> Boolean {

    /**
     * False forces anonymous mode off; true defers to the json config and default.
     */
    override fun invoke(): Boolean {
        return FeatureFlags.enableOutOfHome
    }
}
