/*
 * A ContentSection built from every field, passed through unchanged.
 */
package d.a.a.a.b.tiles

import com.symerex.client.connect.core.datasources.ContentData

class TileSection(tileListName: String, sectionId: String, sourceQuery: String, data: List<out ContentData>, templateId: String) : ContentSection(tileListName, sectionId, sourceQuery, data, templateId)
