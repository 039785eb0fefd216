/*
 * Listener for the outcome of a purchase or consume: success, or a VendingException.
 */
package app.offer.vending

import com.symerex.client.vending.error.VendingException

/**
 * Callback for vending purchase/consume
 */
interface VendingCallback {

    fun onSuccess()

    fun onError(error: VendingException)
}
