// Stand-in for ObjectBox's io.objectbox.Property (objectbox-java): the native database library is not served
// for Arm, so this in-memory store replaces it. A property names one field of an entity class.
package io.objectbox;

import java.lang.reflect.Field;

public class Property<ENTITY> {
    public final Class<ENTITY> entityClass;
    public final String name;
    private final Field field;

    public Property(Class<ENTITY> entityClass, String name) {
        this.entityClass = entityClass;
        this.name = name;
        try {
            field = entityClass.getField(name);
        } catch (NoSuchFieldException e) {
            throw new IllegalArgumentException(entityClass.getName() + " has no property " + name, e);
        }
    }

    /** This property's value in the given object. */
    public Object valueOf(Object entity) {
        try {
            return field.get(entity);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
