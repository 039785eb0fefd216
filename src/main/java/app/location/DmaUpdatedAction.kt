/*
 * Completion callback for refreshDma: logs the manager's current zip code and the repository's DMA
 * name.
 */
package app.location

import rx.functions.Action0

internal class DmaUpdatedAction(private val manager: IpLocationManager) : Action0 {
    override fun call() {
        manager.logDmaEvent("DMA Updated Successfully. Zipcode: " + manager.getZipCode() + " DMA: " + manager.dmaRepository.dmaName)
    }
}
