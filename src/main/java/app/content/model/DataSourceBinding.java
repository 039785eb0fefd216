/*
 * Pairs a content data source with the data object to send with it; the one-argument constructor
 * takes that data from the source's own getRequestData when the binding is built.
 */
package app.content.model;

import com.symerex.client.connect.core.datasources.ContentDataSource;

public class DataSourceBinding {
    public final ContentDataSource<?> dataSource;
    public final Object data;

    public DataSourceBinding(ContentDataSource<?> dataSource, Object data) {
        this.dataSource = dataSource;
        this.data = data;
    }

    public DataSourceBinding(ContentDataSource<?> dataSource) {
        this.dataSource = dataSource;
        this.data = dataSource.getRequestData();
    }
}
