/*
 * Replaces owner's episodes with each list it receives, so the latest emission wins.
 */
package app.recordings.manage

import com.symerex.client.connect.core.datasources.ContentData
import rx.functions.Action1

class ListUpdater(val owner: DalnoVikModel) : Action1<List<ContentData>> {

    override fun call(contentData: List<ContentData>) {
        owner.episodes = contentData
    }
}
