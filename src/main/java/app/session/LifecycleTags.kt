/*
 * Log tag for LifecycleSkipChecker, equal to that class's simple name.
 */
package app.session

internal object LifecycleTags {
    val TAG: String = LifecycleSkipChecker::class.java.simpleName
}
