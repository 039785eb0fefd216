package app.movies

import android.os.Bundle
import app.animation.StringIds
import app.browse.all.BrowseBaseFragment
import app.browse.all.model.BrowsePageModel
import app.content.QueryRequest
import app.content.model.DataSourceBinding
import app.content.dictionary.Dictionary
import app.content.util.ContentUtils
import app.datasource.FallbackCompositeRequest
import app.datasource.RecommendationRequest
import app.di.AppComponent
import app.tracking.UsageTracker
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentDataSource
import com.symerex.client.connect.core.log.event.payload.ContentInfo
import com.symerex.client.connect.core.ondemand.SearchRequest
import com.symerex.client.connect.core.util.ImmutableMap

class MoviesBrowseFragment : BrowseBaseFragment() {
    lateinit var pageModel: BrowsePageModel

    val dictionary: Dictionary =
        (AppManager.getComponent() as AppComponent.RestClientComponent).clientDictionary

    var network: String = ""

    override val dataSourceBinding: DataSourceBinding
        get() = pageModel.dataSourceBinding

    override val itemType: Int
        get() = pageModel.itemType

    override val pageTitle: String
        get() = pageModel.title

    override val referrerCategory: ContentInfo.ReferrerCategoryType
        get() = pageModel.referrerCategory

    override val screenName2: String
        get() = pageModel.info

    override fun onCreate(savedInstanceState: Bundle?) {
        // A missing or empty "network" argument selects the all-movies page.
        network = arguments?.getString("network") ?: ""
        // Assigned before super.onCreate because the overridden properties read the lateinit
        // pageModel and would throw until it is set.
        pageModel = if (network.isNotEmpty()) {
            // Only network pages are tracked.
            UsageTracker.instance.track(13, network)
            NetworkMoviesPageModel(network, dictionary)
        } else {
            AllMoviesPageModel(dictionary)
        }
        super.onCreate(savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    open class AllMoviesPageModel(private val dictionary: Dictionary) : BrowsePageModel {
        override val title: String
            get() = dictionary.getString(StringIds.all_movies_text)

        override val referrerCategory: ContentInfo.ReferrerCategoryType
            get() = ContentInfo.ReferrerCategoryType.BROWSE_MOVIES

        override val dataSourceBinding: DataSourceBinding
            get() = DataSourceBinding(ContentUtils.createDataSource(ContentDataSource.Type.MOVIE))

        override val itemType: Int
            get() = 2

        override val info: String
            get() = "Movies/Browse All"
    }

    /**
     * Keeps the all-movies referrer category and item type, and replaces the title, data source
     * and info.
     */
    open class NetworkMoviesPageModel(
        private val network: String,
        private val dictionary: Dictionary
    ) : AllMoviesPageModel(dictionary) {
        override val title: String
            get() = dictionary.getStringReplaced(
                StringIds.movies_on_network_text,
                ImmutableMap.of("{NETWORK_NAME}", network)
            )

        override val dataSourceBinding: DataSourceBinding
            get() {
                val source = ContentUtils.createDataSource(ContentDataSource.Type.MOVIE)
                // These casts expect the MOVIE source to be a fallback composite with a
                // recommendation primary and a search fallback; any other shape throws
                // ClassCastException.
                val request = source.request as FallbackCompositeRequest
                val recommendationRequest: QueryRequest = request.primary as RecommendationRequest
                val searchRequest: QueryRequest = request.fallback as SearchRequest
                // Restrict both the recommendations and the fallback search to the network
                recommendationRequest.putParam("network", network)
                searchRequest.putParam("provider_networks", network)
                return DataSourceBinding(source, request)
            }

        override val info: String
            get() = "Movies/Network Details"
    }
}
