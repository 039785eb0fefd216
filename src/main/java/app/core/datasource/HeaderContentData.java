package app.core.datasource;

import com.symerex.client.connect.core.datasources.ContentData;

/**
 * A section header placed among content items (type HEADER), so list adapters can give headers
 * their own view type.
 */
public class HeaderContentData extends ContentData {
}
