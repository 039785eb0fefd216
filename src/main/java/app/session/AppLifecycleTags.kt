/*
 * Holds a log tag equal to the simple class name of AppLifecycle.
 */
package app.session

import com.symerex.client.connect.core.lifecycle.AppLifecycle

internal object AppLifecycleTags {
    val TAG: String = (AppLifecycle::class.java as Class<*>).simpleName
}
