/*
 * Supplies the quota log tag, which is the simple class name of QuotaViewModel.
 */
package app.landing

object QuotaLogTags {
    val TAG = QuotaViewModel::class.java.simpleName
}
