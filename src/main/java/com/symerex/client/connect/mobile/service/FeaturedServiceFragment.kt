/*
 * Featured screen restricted to one service: it takes the offer ids passed by
 * FeaturedServiceActivity and builds a FeaturedAggregator from them, which the base
 * FeaturedFragment uses as its module loader.
 */
package com.symerex.client.connect.mobile.service

import android.os.Bundle
import app.aggregator.tiles.ModuleLoader
import app.di.AppComponent
import app.featured.FeaturedAggregator
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.mobile.tablet.FeaturedFragment

class FeaturedServiceFragment : FeaturedFragment() {

    private lateinit var serviceOfferIds : String

    private lateinit  var featuredNetworkModel : FeaturedAggregator

    /**
     * Backed by a lateinit field, so this must not be called before onCreate has run, or Kotlin
     * throws UninitializedPropertyAccessException.
     */
    override fun createLoader(): ModuleLoader? {
        return featuredNetworkModel
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Falls back to an empty string when no arguments or no offer ids were supplied, and the
        // aggregator is built with that value.
        serviceOfferIds = arguments?.getString("service_offer_ids") ?: ""
        featuredNetworkModel = FeaturedAggregator((AppManager.component as AppComponent.RestClientComponent).playbackSession, requireContext().applicationContext, serviceOfferIds)
    }

    override fun getTitle(): String? {
        return "Service Page"
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
