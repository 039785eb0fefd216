/*
 * A ContentSection with only a list name and data; id, query and template are empty.
 */
package d.a.a.a.b.tiles

import com.symerex.client.connect.core.datasources.ContentData

class SimpleTileSection(tileListName: String, data: List<out ContentData>) : ContentSection(tileListName, "", "", data, "")
