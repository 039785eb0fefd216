/*
 * A Leanback list row that pairs a header item with an object adapter and hands both to ListRow
 * unchanged.
 */
package app.tv.presenters;

import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.HeaderItem;

public class CardViewPool extends ListRow
{
    public CardViewPool(final HeaderItem header, final ObjectAdapter adapter) {
        super(header, adapter);
    }
}
