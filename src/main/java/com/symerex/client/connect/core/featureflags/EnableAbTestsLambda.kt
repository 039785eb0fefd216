package com.symerex.client.connect.core.featureflags

import com.symerex.client.connect.core.AppManager

/**
 * Lambda function that returns true if [AppManager.isTv] returns false
 *
 * AB tests are disabled on TV
 */
class EnableAbTestsLambda : () -> Boolean {
    /**
     * On TV this returns false, forcing the flag off regardless of config.
     */
    override fun invoke(): Boolean {
        return !AppManager.isTv()
    }
}
