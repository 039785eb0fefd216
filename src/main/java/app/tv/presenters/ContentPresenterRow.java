/*
 * A leanback row with a header item for one content item. The item's on-air state is read once,
 * when the row is built.
 */
package app.tv.presenters;

import com.symerex.client.connect.core.datasources.ContentData;

import androidx.leanback.widget.Row;

public class ContentPresenterRow extends Row {
    public ContentData content;
    public boolean isAvailable;

    public ContentPresenterRow(ContentData content, androidx.leanback.widget.HeaderItem presenter) {
        super(presenter);
        this.content = content;
        this.isAvailable = content.isOnAir();
    }
}
