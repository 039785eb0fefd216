package app.datasource;

/**
 * Use the full text search query to look for content.
 */

public class SearchQuery {
    /** The search query to be fulfilled. */
    public String query;

    /** If true, the search results will be grouped. */
    public boolean sharedGrouping = false;
}
