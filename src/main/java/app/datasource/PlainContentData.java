package app.datasource;

import com.symerex.client.connect.core.datasources.ContentData;

/**
 * Content data without additional fields.
 */

public class PlainContentData extends ContentData {
}
