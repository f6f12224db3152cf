package com.symerex.client.rest.data;

import java.util.List;

/** The answer of the search suggest call: the suggested titles, best first. */
public class SearchSuggestionResponse {
    public List<SearchSuggestion> search_suggestions;

    /** One suggestion: the text to offer the user. */
    public static class SearchSuggestion {
        public String name;
    }
}
