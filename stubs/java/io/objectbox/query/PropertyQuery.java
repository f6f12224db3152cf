// Stand-in for ObjectBox's io.objectbox.query.PropertyQuery (objectbox-java): the native database library is
// not served for Arm. It holds one property's values of the rows a query matched.
package io.objectbox.query;

import java.util.ArrayList;
import java.util.List;

public class PropertyQuery {
    private final List<Object> values;

    PropertyQuery(List<Object> values) {
        this.values = values;
    }

    /** The non-null values, as ObjectBox leaves out nulls unless told otherwise. */
    public String[] findStrings() {
        List<String> out = new ArrayList<>();
        for (Object v : values) if (v != null) out.add((String) v);
        return out.toArray(new String[0]);
    }
}
