/*
 * Wraps one recents item from the server with a selection flag, initially false.
 */
package d.a.a.recents;

import com.symerex.client.rest.data.RecentsListItem;

public class RecentsEntry {
    public RecentsListItem item;
    public boolean selected = false;

    public RecentsEntry(RecentsListItem item) {
        this.item = item;
    }

}
