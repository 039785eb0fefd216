/*
 * A leanback row without a header for one content item. Its on-air state is captured once, at
 * construction.
 */
package app.tv.presenters;

import com.symerex.client.connect.core.datasources.ContentData;

import androidx.leanback.widget.Row;

public class ContentRow extends Row {
    public ContentData content;

    public boolean isAvailable;

    public ContentRow(ContentData content) {
        this.content = content;
        this.isAvailable = content.isOnAir();
    }
}
