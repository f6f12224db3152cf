// Stand-in for ObjectBox's io.objectbox.EntityInfo (objectbox-java): the native database library is not served
// for Arm. The generated meta class of an entity (RecentsData_.__INSTANCE) names its entity for the store builder.
package io.objectbox;

public interface EntityInfo<T> {
    String getEntityName();

    Class<T> getEntityClass();
}
