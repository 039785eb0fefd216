package app.content2

import app.ui.inline.TextState
import com.symerex.client.connect.core.datasources.ContentData

/**
 * Base class for the content loader builders, holding the configuration shared by all of them.
 */
open class ContentRequestBuilder<T : ContentRequestBuilder<T>> {

    var content: ContentData? = null
    val refId: String
    val refType: String
    val sharedId: String
    var allowShared: Boolean
    var configId: String? = null
    var hasOverride = false

    constructor(refId: String, refType: String, sharedId: String, allowShared: Boolean) {
        this.refId = refId
        this.refType = refType
        this.sharedId = sharedId
        this.allowShared = allowShared
    }

    /**
     * Ids are copied from the content, and sharing is off, so loaders built this way never use the
     * shared-id fallback.
     */
    constructor(content: ContentData) {
        this.content = content
        this.refId = content.contentId
        this.refType = content.refType
        this.sharedId = content.sharedRefId
        this.allowShared = false
    }

    /**
     * Applies the given configuration: takes its config id and marks an override when it is
     * enabled.
     */
    fun applyConfiguration(configuration: TextState): T {
        configId = configuration.text
        // hasOverride is only ever set here, never cleared, so a later disabled configuration
        // keeps an earlier override. configId is replaced on every call.
        if (configuration.enabled) {
            hasOverride = true
        }

        // This cast holds as long as each subclass passes itself as T, as MovieLoaderBuilder and
        // MovieDetailBuilder do.
        @Suppress("UNCHECKED_CAST")
        return this as T
    }
}
