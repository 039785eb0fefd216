/*
 * Looks up the channel number, titles, program and airtime info, quality, parental rating and logo
 * views of the loading layout once, so LoadingFragment can fill them without further lookups.
 */
package app.channel.switching

import android.view.View
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import app.animation.ViewIds

class ChannelInfoViewHolder(view: View) {
    val channelNumView: TextView = view.findViewById(ViewIds.txt_channel_num)
    val seriesTitleView: TextView = view.findViewById(ViewIds.txt_series_title)
    val programInfoView: TextView = view.findViewById(ViewIds.txt_program_info)
    val airtimeInfoView: TextView = view.findViewById(ViewIds.txt_airtime_info)
    val mediaQualityView: TextView = view.findViewById(ViewIds.media_quality)
    val parentalRatingView: TextView = view.findViewById(ViewIds.parental_rating)
    val channelLogoView: SimpleDraweeView = view.findViewById(ViewIds.img_channel_logo)
}
