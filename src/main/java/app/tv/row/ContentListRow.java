package app.tv.row;

import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

/**
 * A leanback row of content cards under a header.
 */
public class ContentListRow extends ListRow {
    public ContentListRow(HeaderItem header, ObjectAdapter adapter) {
        super(header, adapter);
    }
}
