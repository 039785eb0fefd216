/*
 * Stamps each ContentData with its owning RecordingDataSource's type and passes the same object
 * on, changed in place.
 */
package app.datasource

import com.symerex.client.connect.core.datasources.ContentData
import rx.functions.Func1

internal class ProfileTagMapper(private val owner: RecordingDataSource) : Func1<ContentData, ContentData> {

    override fun call(contentData: ContentData): ContentData {
        contentData.dataSourceType = owner.type
        return contentData
    }

}
