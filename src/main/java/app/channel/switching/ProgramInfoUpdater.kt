/*
 * Handles each program fetched in ProgramInfoPresenter.bindContent by rebinding the panel's
 * metadata views. It then pushes a space-joined summary of the visible fields into the presenter's
 * debounced textSubject.
 */
package app.channel.switching

import android.view.View
import app.track.model.CollectionUtils as MobiUtil
import com.symerex.client.connect.core.datasources.ContentData
import rx.functions.Action1

/**
 * Update program metadata information view.
 */
internal class ProgramInfoUpdater(
    private val presenter: ProgramInfoPresenter,
    private val holder: ChannelInfoViewHolder,
    private val data: ContentData
) : Action1<ContentData> {
    override fun call(programContent: ContentData) {
        presenter.bindMetadata(programContent, holder)
        // A recording that is not selected gets no airtime, the same rule bindContent applies to a
        // reused session.
        if (!data.isRecording || data.selected) {
            presenter.bindProgramTime(programContent, holder)
        }
        // The series title reads its text directly, because getVisibleText would return the
        // content id that bindMetadata stores as its description.
        presenter.textSubject.onNext(MobiUtil.listToSpacedString(*arrayOf(
            presenter.getVisibleText(holder.channelNumView),
            if (holder.seriesTitleView.visibility == View.VISIBLE) holder.seriesTitleView.text.toString() else null,
            presenter.getVisibleText(holder.programInfoView),
            presenter.getVisibleText(holder.mediaQualityView),
            presenter.getVisibleText(holder.parentalRatingView),
            presenter.getVisibleText(holder.airtimeInfoView))))
    }
}
