/*
 * Maps a content item to the id of its program, for use as an Rx mapping step.
 */
package app.recordings.manage

import com.symerex.client.connect.core.datasources.ContentData
import rx.functions.Func1

object ProgramIdExtractor : Func1<ContentData, String> {
    override fun call(content: ContentData): String {
        return content.program.id
    }
}
