/*
 * Loads an optional ContextInitializer by reflection, once, on the first initialize call, and
 * passes the context to it. If the class is absent, initialize does nothing.
 */
package com.symerex.client.connect.core

import android.content.Context
import app.base.ContextInitializer

object FireTVDependencyUtils {
    private val fireTVDependencyProvider by lazy {
        try {
            Class.forName("com.symerex.client.connect.mobile.FireTVDependencyProviderImpl").newInstance() as ContextInitializer
        } catch (e: ClassNotFoundException) {
            null
        }
    }

    fun initialize(context: Context) {
        fireTVDependencyProvider?.init(context)
    }

}
