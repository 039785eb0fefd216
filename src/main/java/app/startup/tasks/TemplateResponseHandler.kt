package app.startup.tasks

import app.analytics.RemoteLogHub
import app.content.Preferences
import com.symerex.client.connect.core.log.event.EventConstants.LogLevel
import com.symerex.client.connect.core.media.constants.SupportedMediaType
import com.symerex.client.rest.data.TemplateResponse
import rx.functions.Func1

/**
 * Stores a thumbnail URL template under the preference key Preferences.getThumbnailTemplate reads:
 * "thumbnail-list" templates go to the list keys, any other transport to the full-size keys.
 */
class TemplateResponseHandler(
    private val task: StartupTemplateTask,
    private val transport: String,
    private val contentType: SupportedMediaType
) : Func1<TemplateResponse, String> {

    override fun call(response: TemplateResponse): String {
        val suffix = if (transport == "thumbnail-list") "_thumbnail_list_template" else "_thumbnails_template"
        val prefix = when (contentType) {
            SupportedMediaType.LIVE -> "live"
            SupportedMediaType.RECORDING -> "recording"
            SupportedMediaType.VOD -> "vod"
        }
        Preferences.getInstance().preferences.edit().putString(prefix + suffix, response.template).apply()
        RemoteLogHub.getInstance().log(task.javaClass.simpleName, LogLevel.DEBUG,
            "Stored $transport template for $contentType")
        return response.template
    }
}
