package app.datasource

import app.content.util.ContentUtils
import com.symerex.client.connect.core.datasources.ContentData

// The four steps TemplateDataFilter runs over a "full_bleed" row: a hero tile shows one item the
// viewer can still open, over its wallpaper image.

/** Placeholder programs ("_tba_") have nothing to show. */
val filterForFullBleed1: (ContentData) -> Boolean = { !it.isPlaceholder }

/** Programs that have aired are gone from a hero row. */
val filterForFullBleed2: (ContentData) -> Boolean = { !it.hasEnded() || it.isCatchupAvailable }

/** Missed programs without catch-up can't be opened. */
val filterForFullBleed3: (ContentData) -> Boolean = { !it.isMissedWithoutCatchup }

/** The tile is drawn over the item's wallpaper image. */
val filterForFullBleed4: (ContentData) -> Boolean = { ContentUtils.getImageFor("wallpaper", it) != null }
