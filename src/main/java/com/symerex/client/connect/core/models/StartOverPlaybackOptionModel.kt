/*
 * Holds start-over playback candidates in two ways: grouped by kind through addItem, or as the
 * flat items list. When the stream from loadContent is subscribed, it splits the flat list into
 * the inherited playable and upcoming lists.
 */
package com.symerex.client.connect.core.models

import rx.Observable

import com.symerex.client.connect.core.datasources.ContentData

import app.content2.AbstractContentList
import app.offers.ContentOfferChecker
import app.track.model.StringUtils

class StartOverPlaybackOptionModel : AbstractContentList() {

    enum class ContentType {
        VOD,
        COMPLETED_RECORDING,
        REPLAY,
        ONGOING_RECORDING
    }

    /**
     * Orders kinds by declaration: VOD, COMPLETED_RECORDING, REPLAY, then ONGOING_RECORDING.
     */
    class ContentTypeComparator : Comparator<ContentType> {
        override fun compare(ct1: ContentType, ct2: ContentType): Int {
            return ct1.ordinal.compareTo(ct2.ordinal)
        }
    }

    var itemsByType: MutableMap<ContentType, MutableList<ContentData>> = HashMap()
    var items: List<ContentData> = emptyList()

    /**
     * A new single-item list is stored whenever hasItems is false for the current entry, so a
     * missing or empty list is replaced rather than appended to.
     */
    fun addItem(type: StartOverPlaybackOptionModel.ContentType, data: ContentData) {
        val itemList = itemsByType[type]
        if (StringUtils.hasItems(itemList)) {
            itemList?.add(data)
        } else {
            itemsByType[type] = mutableListOf(data)
        }
    }

    override fun loadContent(): Observable<ContentData> {
        playableItems.clear()
        upcomingItems.clear()

        // The two clears above happen at call time, but items are only sorted into the lists as
        // each one is emitted to a subscriber; an unsubscribed stream leaves both lists empty.
        return Observable.from(items)
            .doOnNext { contentData ->
                if (ContentOfferChecker.isAvailableForPurchase(contentData)) {
                    playableItems.add(contentData)
                } else {
                    upcomingItems.add(contentData)
                }
            }
    }
}
