package app.datasource

import app.di.AppComponent
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData

object TemplateDataFilter {

    /**
     * Filters the data set for the specified template Id. If no filters are applicable then the
     * input is returned as-is.
     */
    fun filterByTemplate(templateId: String, dataList : List<ContentData>) : List<ContentData> {
        // Only "full_bleed" is filtered. Any other template id gets the same list instance back.
        when(templateId) {
            "full_bleed" -> {
                // Throws ClassCastException unless the component is a RestClientComponent.
                val config = (AppManager.getComponent() as AppComponent.RestClientComponent).getClientConfig()
                // Take at most the configured number of items
                return dataList.asSequence()
                        .filter(filterForFullBleed1)
                        .filter(filterForFullBleed2)
                        .filter(filterForFullBleed3)
                        .filter(filterForFullBleed4)
                        .take(config.getInt("max_items_in_featured_row"))
                        .toList()
            }
        }

        return dataList
    }

}
