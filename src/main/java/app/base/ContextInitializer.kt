/*
 * Declares one init entry that takes a nullable Context for setup.
 */
package app.base

import android.content.Context

internal interface ContextInitializer {
    fun init(context: Context?)
}
