/*
 * Holds one page of content results with a flag for further pages and the server total; without
 * those arguments, the result is reported as a final page with zero total.
 */
package app.paging;

import com.symerex.client.connect.core.datasources.ContentData;

import java.util.ArrayList;
import java.util.List;

public class SearchResult {
    public List<ContentData> contents;
    public boolean hasMore;
    public int total;

    public SearchResult() {
        this.contents = new ArrayList<>();
        this.hasMore = false;
        this.total = 0;
    }

    /**
     * Stores the given list without copying; hasMore and total stay false and zero.
     */
    public SearchResult(List<ContentData> contents) {
        this.contents = contents;
        this.hasMore = false;
        this.total = 0;
    }

    public SearchResult(List<ContentData> contents, boolean hasMore, int total) {
        this.contents = contents;
        this.hasMore = hasMore;
        this.total = total;
    }
}
