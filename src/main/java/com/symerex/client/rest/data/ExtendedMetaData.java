package com.symerex.client.rest.data;

import java.io.Serializable;

/**
 * A named extra value that the backend attaches to content ("em_..." keys).
 */
public class ExtendedMetaData implements Serializable {
    public String field_name;
    public String field_value;
}
