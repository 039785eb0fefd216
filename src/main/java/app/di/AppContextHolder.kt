/*
 * Open holder that exposes the given Context as a Java-visible field.
 */
package app.di

import android.content.Context

open class AppContextHolder(appContext: Context) {
    @JvmField val context: Context = appContext
}
