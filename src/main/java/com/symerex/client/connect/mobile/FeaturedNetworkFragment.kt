/*
 * Shows a network's featured content. onCreate reads the network id from the arguments, builds a
 * NetworkContentSource from the RestClientComponent's playback session, and hands that source out
 * as the module loader. The content stream is observed on the Android main thread and delivered to
 * networkDetailsLoadedListener. That listener must be assigned before onCreate runs, or the
 * lateinit access throws.
 */
package com.symerex.client.connect.mobile

import android.os.Bundle
import app.aggregator.tiles.ModuleLoader
import app.di.AppComponent
import app.network2.NetworkContentSource
import rx.SingleSubscriber
import rx.android.schedulers.AndroidSchedulers
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.mobile.tablet.FeaturedFragment

/**
 * This is a fragment class for Network Details.
 */
class FeaturedNetworkFragment : FeaturedFragment() {

    private lateinit var networkID: String
    private lateinit var networkFeaturedNetworkModel: NetworkContentSource
    lateinit var networkDetailsLoadedListener: SingleSubscriber<in ContentData>

    override fun createLoader(): ModuleLoader {
        // This relies on onCreate having already set the lateinit source; calling it earlier
        // throws.
        return networkFeaturedNetworkModel
    }

    override fun getTitle(): String {
        return "DetailPage/Network/"
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing argument gives an empty id, not null.
        networkID = arguments?.getString("network") ?: ""

        // The cast assumes the app component is a RestClientComponent; any other component throws
        // ClassCastException.
        networkFeaturedNetworkModel = (AppManager.appComponent as AppComponent.RestClientComponent)
            .playbackSession.let { playbackSession ->
                NetworkContentSource(
                    aggregatorModel = playbackSession,
                    context = requireContext().applicationContext,
                    networkRefId = networkID)
            }
        networkFeaturedNetworkModel.networkContent.observeOn(AndroidSchedulers.mainThread())
            .subscribe(networkDetailsLoadedListener)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
