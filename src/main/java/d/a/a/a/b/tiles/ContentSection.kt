package d.a.a.a.b.tiles

import android.content.Intent

import com.symerex.client.connect.core.datasources.ContentData

open class ContentSection(val name: String, val sectionId: String, val sourceQuery: String, var data: List<out ContentData>?, val templateId: String) {

    var title: String = name
    var id: String = sectionId
    var hasMore: Boolean = false
    var loaded: Boolean = false
    var selected: Boolean = false
    var launchIntent: Intent? = null
    var sectionTitle: String? = null

    fun hasData(): Boolean {
        return data?.isNotEmpty() ?: false
    }

    override fun toString(): String {
        return "title = " + name + " id = " + sectionId
    }
}
