package app.datasource;

import com.symerex.client.connect.core.datasources.ContentData;

/**
 * Content data with a display title and subtitle.
 */

public class DetailedContentData extends ContentData {

    /**
     * Text shown to the user, kept apart from the base content fields.
     */
    public String displayTitle;

    public String displaySubtitle;

}
