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

    /** A description of the store for error reports: its name and the rows of each box. */
    public synchronized String diagnose() {
        StringBuilder text = new StringBuilder("Store ").append(name).append(closed ? " (closed)" : "");
        for (Map.Entry<Class<?>, Box<?>> box : boxes.entrySet()) {
            text.append(", ").append(box.getKey().getSimpleName()).append(": ").append(box.getValue().count()).append(" rows");
        }
        return text.toString();
    }

    /** Runs the work as one transaction: the store is locked for its length. */
    public synchronized void runInTx(Runnable work) {
        if (closed) throw new IllegalStateException("Store " + name + " is closed");
        work.run();
    }

    public synchronized void close() {
        closed = true;
        boxes.clear();
    }
}
