/*
 * Movie browse screen that delegates its data source, column count, screen name, referrer category
 * and title to a page model picked in onCreate. A non-empty "network" argument selects a
 * network-filtered model; otherwise the all-movies model is used. pageModel is assigned before
 * super.onCreate, so the overrides work from then on; reading any of them earlier throws, since
 * pageModel is lateinit.
 */
package app.movies

import android.os.Bundle
import app.animation.StringIds
import app.browse.all.BrowseBaseFragment
import app.tvmeta.ContentReferrer
import app.content.QueryParams
import app.content.model.DataSourceBinding
import app.content.dictionary.Dictionary
import app.content.util.ContentUtils
import app.datasource.FallbackCompositeRequest
import app.datasource.RecommendationRequest
import app.di.AppComponent
import app.base.AppLog
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentDataSource
import com.symerex.client.connect.core.log.event.payload.ContentInfo
import com.symerex.client.connect.core.ondemand.SearchRequest
import com.symerex.client.connect.core.util.ImmutableMap

class MoviesBrowseFragment : BrowseBaseFragment() {
    lateinit var pageModel: ContentReferrer

    /**
     * Resolved once per fragment from the app component and passed to whichever page model is
     * built.
     */
    val dictionary: Dictionary =
        (AppManager.getComponent() as AppComponent.RestClientComponent).clientDictionary

    var network: String = ""

    override fun createContentSource(): DataSourceBinding
        = pageModel.info

    override fun getColumnCount(): Int
        = pageModel.index

    override val screenName: String
        get() = pageModel.source

    override fun getReferrerCategory(): ContentInfo.ReferrerCategoryType
        = pageModel.referrerCategory

    override fun getScreenName2(): String
        = pageModel.title

    override fun onCreate(savedInstanceState: Bundle?) {
        // A missing arguments bundle or a missing key both give an empty string, which selects the
        // all-movies model.
        network = arguments?.getString("network") ?: ""
        pageModel = if (network.isNotEmpty()) {
            AppLog.instance.log(13, network)
            NetworkMoviesPageModel(network, dictionary)
        } else {
            AllMoviesPageModel(dictionary)
        }
        super.onCreate(savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Getters rebuild the title and a fresh MOVIE data source on every read; the network model
     * inherits the column count of 2 and the referrer category unchanged.
     */
    open class AllMoviesPageModel(private val dictionary: Dictionary) : ContentReferrer {
        override val title: String
            get() = dictionary.getString(StringIds.all_movies_text)

        override val referrerCategory: ContentInfo.ReferrerCategoryType
            get() = ContentInfo.ReferrerCategoryType.BROWSE_MOVIES

        override val info: DataSourceBinding
            get() = DataSourceBinding(ContentUtils.createDataSource(ContentDataSource.Type.MOVIE))

        override val index: Int
            get() = 2

        override val source: String
            get() = "Movies/Browse All"
    }

    open class NetworkMoviesPageModel(
        private val network: String,
        private val dictionary: Dictionary
    ) : AllMoviesPageModel(dictionary) {
        /**
         * The localized template has {NETWORK_NAME} replaced, e.g. network "Drama" fills that slot
         * with "Drama".
         */
        override val title: String
            get() = dictionary.getStringReplaced(
                StringIds.movies_on_network_text,
                ImmutableMap.of("{NETWORK_NAME}", network)
            )

        override val info: DataSourceBinding
            get() {
                val source = ContentUtils.createDataSource(ContentDataSource.Type.MOVIE)
                // These casts require the MOVIE source to hold a FallbackCompositeRequest of a
                // RecommendationRequest and a SearchRequest; any other shape throws
                // ClassCastException.
                val request = source.requestData as FallbackCompositeRequest
                val recommendationRequest: QueryParams = request.originalRequest as RecommendationRequest
                val searchRequest: QueryParams = request.fallbackRequest as SearchRequest
                // Restrict both the recommendations and the fallback search to the network
                recommendationRequest.putIfValid("network", network)
                searchRequest.putIfValid("provider_networks", network)
                // The binding carries the filtered request together with its source.
                return DataSourceBinding(source, request)
            }

        override val source: String
            get() = "Movies/Network Details"
    }
}
