/*
 * Maps each PlaybackSessionModel from a session stream to its program content;
 * ProgramInfoPresenter uses the shared INSTANCE as a map step before binding.
 */
package app.channel.switching

import app.playback.session.PlaybackSessionModel
import com.symerex.client.connect.core.datasources.ContentData
import rx.functions.Func1

/**
 * Select program [ContentData] from playback session model.
 */
internal class PlaybackProgramSelector : Func1<PlaybackSessionModel, ContentData> {
    override fun call(model: PlaybackSessionModel): ContentData {
        return model.programContent
    }

    companion object {
        val INSTANCE = PlaybackProgramSelector()
    }
}
