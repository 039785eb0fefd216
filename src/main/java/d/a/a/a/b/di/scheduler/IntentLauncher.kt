/*
 * Abstraction for opening a screen by name with optional path parameters.
 */
package d.a.a.a.b.di.scheduler

import android.content.Intent

interface IntentLauncher {
    fun launchScreen(screen: String, pathParams: IntArray?, inComingRequestCode: Int, intent: Intent?)
}
