package app.content2

import com.symerex.client.connect.core.datasources.ContentData
import rx.Observable

/**
 * Base class for objects that load content. [playableItems] holds content that is ready to be
 * used, [upcomingItems] holds content that becomes available later.
 */
abstract class AbstractContentList {

    /**
     * Both lists start empty and stay mutable. This base class never fills them itself.
     */
    @JvmField val playableItems: MutableList<ContentData> = mutableListOf()
    @JvmField val upcomingItems: MutableList<ContentData> = mutableListOf()

    /**
     * Loads the content.
     */
    abstract fun loadContent(): Observable<ContentData>
}
