package app.datasource

import app.content.AppUtils
import com.symerex.client.connect.core.datasources.ContentDataSource

/**
 * Fallback data source that starts with the primary data source only when enhanced
 * recommendations are supported, and with the fallback data source otherwise.
 */
class DefaultFallbackDataSource(
        datasource: ContentDataSource<Any>,
        fallbackDataSource: ContentDataSource<Any>)
    : FallbackContentDataSource(
        datasource,
        fallbackDataSource,
        AppUtils.supportsEnhancedRecommendations())
