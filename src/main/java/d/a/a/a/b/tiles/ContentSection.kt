package d.a.a.a.b.tiles

import android.content.Intent

import com.symerex.client.connect.core.datasources.ContentData

open class ContentSection(@JvmField val name: String, @JvmField val sectionId: String, @JvmField val sourceQuery: String, @JvmField var data: List<out ContentData>?, @JvmField val templateId: String) {

    @JvmField var title: String = name
    @JvmField var id: String = sectionId
    @JvmField var hasMore: Boolean = false
    @JvmField var loaded: Boolean = false
    @JvmField var selected: Boolean = false
    @JvmField var launchIntent: Intent? = null
    @JvmField var sectionTitle: String? = null
    /** The list name shown in the section header; the same as name. */
    @JvmField val tileListName: String = name
    /** Whether the header shows the title and the see-all control. */
    @JvmField var titleVisible: Boolean = true
    @JvmField var moreVisible: Boolean = true

    fun hasData(): Boolean {
        return data?.isNotEmpty() ?: false
    }

    override fun toString(): String {
        return "title = " + name + " id = " + sectionId
    }
}
