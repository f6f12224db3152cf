package com.symerex.client.rest.data;

import java.util.List;

/** The answer of the single-recordings list call: the profile's recordings that match the filter. */
public class RecordingsResponse {
    public List<Recording> recording;

    /** Where the next page of a paged list starts; empty on the last page. */
    public String nextPageCursor;
}
