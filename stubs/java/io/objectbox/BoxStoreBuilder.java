// Stand-in for ObjectBox's io.objectbox.BoxStoreBuilder (objectbox-java): the native database library is not
// served for Arm, so build() opens an in-memory store that lives as long as the process.
package io.objectbox;

public class BoxStoreBuilder {
    String name = "objectbox";
    final java.util.List<Class<?>> entities = new java.util.ArrayList<>();

    public BoxStoreBuilder() {
    }

    /** The real builder hands the model (ModelBuilder.build) to the native store; the in-memory store keeps none. */
    public BoxStoreBuilder(byte[] model) {
        if (model == null) throw new NullPointerException("Model may not be null");
    }

    /** Names an entity of the store (its generated meta class); the in-memory store makes its box on first use. */
    public BoxStoreBuilder entity(EntityInfo<?> entityInfo) {
        entities.add(entityInfo.getEntityClass());
        return this;
    }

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
