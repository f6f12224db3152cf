package com.symerex.client.connect.core.epg;

import java.io.Serializable;
import java.util.List;

/**
 * One filter of the live guide, as the client config lists them: its name and the genres or
 * categories whose channels it keeps.
 */
public class LiveFilter implements Serializable {
    public String display_name;
    public List<String> genre_list;
    public List<String> category;
}
