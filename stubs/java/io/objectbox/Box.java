// Stand-in for ObjectBox's io.objectbox.Box (objectbox-java): the native database library is not served for
// Arm. Objects are kept in memory by their @Id field, as the generated Entity_.__ID_PROPERTY names it (0 on put
// means new: the box gives the next id). As with the real store, put and get copy the object, so a caller's
// later changes are not seen until the next put.
package io.objectbox;

import io.objectbox.query.QueryBuilder;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TreeMap;

public class Box<T> {
    private final Class<T> entityClass;
    private final Field idField;
    private final TreeMap<Long, T> rows = new TreeMap<>();
    private long lastId;

    Box(Class<?> entityClass) {
        @SuppressWarnings("unchecked") Class<T> c = (Class<T>) entityClass;
        this.entityClass = c;
        // @Id is kept only in class files, so the id property is read where ObjectBox's generated meta class
        // (Entity_) names it.
        try {
            Property<?> id = (Property<?>) Class.forName(entityClass.getName() + "_").getField("__ID_PROPERTY").get(null);
            idField = entityClass.getField(id.name);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(entityClass.getName() + " is no entity of this store (no " + entityClass.getName() + "_.__ID_PROPERTY)", e);
        }
    }

    public Class<T> getEntityClass() {
        return entityClass;
    }

    public long getId(T entity) {
        try {
            return idField.getLong(entity);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private T copy(T source) {
        try {
            T target = entityClass.getDeclaredConstructor().newInstance();
            for (Class<?> k = entityClass; k != null && k != Object.class; k = k.getSuperclass()) {
                for (Field f : k.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers()) || Modifier.isTransient(f.getModifiers())) continue;
                    f.setAccessible(true);
                    f.set(target, f.get(source));
                }
            }
            return target;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot copy " + entityClass.getName(), e);
        }
    }

    /** Inserts (id 0: a new id is set on the object) or overwrites the row with the object's id. */
    public synchronized long put(T entity) {
        long id = getId(entity);
        try {
            if (id == 0) {
                id = ++lastId;
                idField.setLong(entity, id);
            } else {
                lastId = Math.max(lastId, id);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        rows.put(id, copy(entity));
        return id;
    }

    public synchronized void put(Collection<T> entities) {
        for (T entity : entities) put(entity);
    }

    public synchronized T get(long id) {
        T row = rows.get(id);
        return row == null ? null : copy(row);
    }

    public synchronized List<T> getAll() {
        List<T> all = new ArrayList<>(rows.size());
        for (T row : rows.values()) all.add(copy(row));
        return all;
    }

    public synchronized long count() {
        return rows.size();
    }

    public synchronized boolean remove(long id) {
        return rows.remove(id) != null;
    }

    public synchronized void remove(T entity) {
        remove(getId(entity));
    }

    public synchronized void remove(Collection<T> entities) {
        for (T entity : entities) remove(entity);
    }

    public synchronized void removeAll() {
        rows.clear();
    }

    public QueryBuilder<T> query() {
        return new QueryBuilder<>(this);
    }

    /** The stored rows themselves, in id order, for the queries of this store. */
    public synchronized List<T> rows() {
        return new ArrayList<>(rows.values());
    }

    /** A copy of a stored row, as the queries hand them out. */
    public T copyOf(T row) {
        return copy(row);
    }
}
