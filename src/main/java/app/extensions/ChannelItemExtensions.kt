package app.extensions

import app.content.util.ContentUtils
import d.a.a.a.b.epg.ChannelItem

/**
 * Short channel description for blackout logs: name, id, call sign, number and media id.
 */
fun ChannelItem.toBlackoutString(): String = ContentUtils.toBlackoutString(this)
