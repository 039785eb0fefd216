/*
 * Abstracts how playback objects are built: one method turns content data into a CheckRule, and
 * the other builds a RecordingPlayer2 from a recording, builder options, activity, video view and
 * an optional channel.
 */
package app.di

import android.app.Activity
import d.a.a.a.b.epg.ChannelItem
import app.playback.checks.rules.CheckRule
import app.player.live.PlayableBuilder
import app.player.live.RecordingPlayer2
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.mediaengine.VideoView
import com.symerex.client.rest.data.Recording

interface ContentPlayerFactory {
    fun createContentPresenter(contentdata: ContentData): CheckRule
    fun createRecordingPlayer(
        transm: ChannelItem?,
        recording: Recording,
        options: PlayableBuilder<*>,
        activity: Activity,
        videoview: VideoView
    ): RecordingPlayer2
}
