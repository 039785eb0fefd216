/*
 * Syncs purchases as a Completable; both refresh chains in VendingRefresher run it as their first
 * step.
 */
package app.vending

import rx.Completable

fun interface BillingDelegate {

    fun syncPurchases(): Completable

}
