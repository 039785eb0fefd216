/*
 * Rx mapper that turns one ProgramData into ContentData through ContentUtils.programToContentData
 * and passes a null result on unchanged.
 */
package app.recordings.manage

import app.content.util.ContentUtils
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.rest.data.ProgramData
import rx.functions.Func1

class ProgramDataMapper2 : Func1<ProgramData, ContentData?> {
    override fun call(program: ProgramData): ContentData? {
        return ContentUtils.programToContentData(program)
    }

    companion object {
        val INSTANCE = ProgramDataMapper2()
    }
}
