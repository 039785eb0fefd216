/*
 * Module loader that also exposes an optional title and subtitle.
 */
package app.detail.model

import app.aggregator.tiles.ModuleLoader

interface DetailMetadata : ModuleLoader {
    val title: String?
    val subtitle: String?
}
