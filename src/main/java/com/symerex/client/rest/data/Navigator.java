package com.symerex.client.rest.data;

import java.util.List;

/**
 * One facet of a guide search (e.g. seasons or channels): its name, the number of its values and the
 * values themselves.
 */
public class Navigator {
    public String name;
    public int count;
    public List<NavigatorEntry> entries;
}
