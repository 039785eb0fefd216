/*
 * Lists series on the Shows browse tab, either all shows or only the shows for one network.
 * onCreate picks a page model from the optional network argument. The overridden title, column
 * count, referrer category, screen name and content source getters all delegate to that model. The
 * network model reuses the all-shows settings but narrows both the recommendation request and the
 * fallback search request to the network.
 */
package app.shows.browse

import android.os.Bundle
import app.animation.StringIds
import app.browse.all.BrowseBaseFragment
import app.content.model.DataSourceBinding
import app.content.util.ContentUtils
import app.datasource.FallbackCompositeRequest
import app.datasource.RecommendationRequest
import app.base.AppLog
import app.content.dictionary.Dictionary
import app.tvmeta.ContentReferrer
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentDataSource
import com.symerex.client.connect.core.log.event.payload.ContentInfo.ReferrerCategoryType
import com.symerex.client.connect.core.ondemand.SearchRequest
import com.symerex.client.connect.core.util.ImmutableMap

/**
 * Browse fragment for Shows tab.
 */
public class BrowseShowsFragment : BrowseBaseFragment() {
    /**
     * Both page models return 2, because NetworkShowsPageModel inherits index.
     */
    override fun getColumnCount(): Int {
        return pageModel.index
    }

    override fun getScreenName2(): String {
        return pageModel.title
    }

    override fun getReferrerCategory(): ReferrerCategoryType {
        return pageModel.referrerCategory
    }

    open class AllShowsPageModel(protected val dictionary: Dictionary) : ContentReferrer {
        override val title: String
            get() = dictionary.getString(StringIds.all_shows_text)
        override val index: Int
            get() = 2
        override val referrerCategory: ReferrerCategoryType
            get() = ReferrerCategoryType.BROWSE_SHOWS
        /**
         * Each read creates a new series data source instead of caching one.
         */
        override val info: DataSourceBinding
            get() = DataSourceBinding(ContentUtils.createDataSource(ContentDataSource.Type.SERIES))
        override val source: String
            get() = "TV/Browse All"
    }

    class NetworkShowsPageModel(private val network: String, dictionary: Dictionary) : AllShowsPageModel(dictionary) {
        /**
         * For network X, this fills the {NETWORK_NAME} placeholder of the shows-on-network string
         * with X.
         */
        override val title: String
            get() = dictionary.getStringReplaced(StringIds.shows_on_network_text, ImmutableMap.of("{NETWORK_NAME}", network))
        override val info: DataSourceBinding
            get() {
                // The casts assume the series data source wraps a recommendation request with a
                // search fallback, and any other shape throws ClassCastException. The network is
                // added to both requests, under a different key on each.
                val data = ContentUtils.createDataSource(ContentDataSource.Type.SERIES)
                val info = data.requestData as FallbackCompositeRequest
                val rec = info.originalRequest as RecommendationRequest
                val search = info.fallbackRequest as SearchRequest
                rec.putIfValid("network", network)
                search.putIfValid("provider_networks", network)
                return DataSourceBinding(data, info)
            }
        override val source: String
            get() = "TV/Network Details"
    }

    private val dictionary = AppManager.getDependencyProvider().getClientDictionary()
    private var network: String = ""
    private lateinit var pageModel: ContentReferrer

    override fun onCreate(savedInstanceState: Bundle?) {
        network = arguments?.getString("network") ?: ""
        // An absent or empty network argument selects the all-shows model.
        pageModel = if (network.length > 0) {
            AppLog.instance.log(13, network)
            NetworkShowsPageModel(network, dictionary)
        } else {
            AllShowsPageModel(dictionary)
        }
        // pageModel is assigned before super.onCreate, so any override reached from the base setup
        // finds the lateinit pageModel already set.
        super.onCreate(savedInstanceState)
    }

    override val screenName: String
        get() = pageModel.source

    override fun createContentSource(): DataSourceBinding
        = pageModel.info

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
