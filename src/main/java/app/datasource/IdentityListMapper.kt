/*
 * Returns its input list unchanged, so flatMapIterable can emit a sorted list again item by item.
 */
package app.datasource

import rx.functions.Func1

import com.symerex.client.connect.core.datasources.ContentData

/**
 * Returns the given list unchanged
 */
object IdentityListMapper : Func1<List<ContentData>, List<ContentData>>
{
    override fun call(contentData: List<ContentData>): List<ContentData>
    {
        return contentData
    }
}
