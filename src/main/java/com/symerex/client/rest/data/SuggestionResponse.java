package com.symerex.client.rest.data;

import java.util.List;

/**
 * Search suggestions for a partial query, in server order.
 */
public class SuggestionResponse {
    public List<SuggestionData> search_suggestions;
}
