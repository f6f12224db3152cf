// Stand-in for ObjectBox's io.objectbox.BoxStoreBuilder (objectbox-java): the native database library is not
// served for Arm, so build() opens an in-memory store that lives as long as the process.
package io.objectbox;

public class BoxStoreBuilder {
    String name = "objectbox";

    public BoxStoreBuilder name(String name) {
        this.name = name;
        return this;
    }

    /** The real builder puts the database files under the context's files directory; memory needs none. */
    public BoxStoreBuilder androidContext(Object context) {
        if (context == null) throw new NullPointerException("Context may not be null");
        return this;
    }

    public BoxStore build() {
        return new BoxStore(name);
    }
}
