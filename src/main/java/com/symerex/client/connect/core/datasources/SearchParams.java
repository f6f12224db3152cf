/*
 * Search parameters with two switches: shared grouping is off and user filters are on by default.
 */
package com.symerex.client.connect.core.datasources;

import com.symerex.client.connect.core.recording.SeriesQueryParams;

public final class SearchParams extends SeriesQueryParams {
    public boolean sharedGrouping = false;
    public boolean applyUserFilters = true;
}
