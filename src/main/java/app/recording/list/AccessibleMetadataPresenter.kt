/*
 * Builds the spoken accessibility description for a recording row. It joins the title, subtitle,
 * start time and localized phrases for rating, network and playability into one string, then sets
 * it on the row's container layout.
 */
package app.recording.list

import android.widget.RelativeLayout
import app.content.overlay.PlaybackOptionDetails as OverlayMetadata
import app.content.overlay.RecordOptionBinder
import app.recordings.manage.ContentViews
import app.track.model.StringUtils
import com.quadro.tv.platform.R

class AccessibleMetadataPresenter : RecordOptionBinder() {

    override fun bindDetails(vh: ContentViews, metadata: OverlayMetadata) {
        val rated = "${resources.getString(R.string.accessibility_rated)} ${metadata.rating}"
        // When the network is empty this piece is an empty string instead of an "on" phrase with
        // nothing after it; the button phrase below works the same way for items that are not
        // playable.
        val on: String = if (StringUtils.isEmpty(metadata.network)) "" else "${resources.getString(R.string.accessibility_on)} ${metadata.network}"
        val button: String = if (metadata.playable) resources.getString(R.string.accessibility_button) else ""
        val containerLayout: RelativeLayout = vh.containerLayout
        containerLayout.contentDescription = StringUtils.join(
                metadata.title,
                metadata.subtitle,
                metadata.startTime,
                rated,
                on,
                button)
    }
}
