/*
 * View contract for the options screen: the presenter attaches clicks to its views and pushes each
 * label as a short value plus a full text.
 */
package app.recording.series

import android.view.View

interface DalnoVikView2 {
    val recordOptionsView: View
    /**
     * May be null; in that case the presenter binds no listener for it.
     */
    val optionalView: View?
    val channelsView: View
    val episodesView: View
    val timeView: View

    fun setRecordOptionsText(text: String)
    fun setChannelText(value: String, fullText: String)
    fun setEpisodesText(value: String, fullText: String)
    fun setTimeText(value: String, fullText: String)
}
