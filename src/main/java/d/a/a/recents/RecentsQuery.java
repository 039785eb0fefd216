/*
 * Holds the filters for a recents lookup: refIds and refType are strings that RecentsManager
 * splits, and completed is parsed as a boolean or left null.
 */
package d.a.a.recents;

public class RecentsQuery {
    public boolean excludeCompleted;
    public boolean includeLocal;
    public String refIds;
    public String refType;
    public int limit;
    public String completed;

    public RecentsQuery() {
        this.refType = null;
        this.refIds = null;
        this.limit = 100;
        this.completed = null;
        this.includeLocal = false;
    }
}
