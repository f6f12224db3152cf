// Stand-in for ObjectBox's io.objectbox.BoxStore (objectbox-java): the native database library is not served
// for Arm, so the store keeps one in-memory Box per entity class.
package io.objectbox;

import java.util.HashMap;
import java.util.Map;

public class BoxStore {
    private final String name;
    private final Map<Class<?>, Box<?>> boxes = new HashMap<>();
    private boolean closed;

    BoxStore(String name) {
        this.name = name;
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> Box<T> boxFor(Class<T> entityClass) {
        if (closed) throw new IllegalStateException("Store " + name + " is closed");
        return (Box<T>) boxes.computeIfAbsent(entityClass, Box::new);
    }

    public synchronized void close() {
        closed = true;
        boxes.clear();
    }
}
