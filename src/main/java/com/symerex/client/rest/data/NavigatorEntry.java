package com.symerex.client.rest.data;

/** One value of a search facet, with the number of hits that carry it. */
public class NavigatorEntry {
    public String name;
    public int count;
}
