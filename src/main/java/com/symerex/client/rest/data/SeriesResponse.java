package com.symerex.client.rest.data;

import java.util.List;

/** The answer of the series call: the series found. */
public class SeriesResponse {
    public List<SeriesData> inventories;
}
