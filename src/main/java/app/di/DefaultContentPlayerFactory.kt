/*
 * Default ContentPlayerFactory: every content presenter is an AlwaysAllowedCheck, and recording
 * players come from passing all arguments straight to the RecordingPlayer2 constructor.
 */
package app.di

import android.app.Activity
import d.a.a.a.b.epg.ChannelItem
import app.playback.checks.rules.AlwaysAllowedCheck
import app.playback.checks.rules.CheckRule
import app.player.live.PlayableBuilder
import app.player.live.RecordingPlayer2
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.mediaengine.VideoView
import com.symerex.client.rest.data.Recording

class DefaultContentPlayerFactory: ContentPlayerFactory {
    override fun createContentPresenter(contentdata: ContentData): CheckRule {
        // The content data is ignored, and each call returns a new instance.
        return AlwaysAllowedCheck()
    }

    override fun createRecordingPlayer(transm: ChannelItem?, recording: Recording, options: PlayableBuilder<*>, activity: Activity, videoview: VideoView): RecordingPlayer2 {
        return RecordingPlayer2(transm, recording, options, activity, videoview)
    }
}
