// Stand-in for ObjectBox's io.objectbox.query.Query (objectbox-java): the native database library is not
// served for Arm. Each call runs the built conditions over the box's rows at that moment.
package io.objectbox.query;

import io.objectbox.Box;
import io.objectbox.Property;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class Query<T> implements java.io.Closeable {
    private final Box<T> box;
    private final Predicate<T> condition;
    private final Comparator<T> order;

    private final Map<String, List<String[]>> parameters;

    Query(Box<T> box, Predicate<T> condition, Comparator<T> order) {
        this(box, condition, order, new HashMap<>());
    }

    Query(Box<T> box, Predicate<T> condition, Comparator<T> order, Map<String, List<String[]>> parameters) {
        this.box = box;
        this.condition = condition;
        this.order = order;
        this.parameters = parameters;
    }

    /** Replaces the value that the equal conditions on this property compare with. */
    public Query<T> setParameter(Property<T> property, String value) {
        List<String[]> conditions = parameters.get(property.name);
        if (conditions == null) {
            throw new IllegalArgumentException("No equal condition on " + property.name);
        }
        for (String[] parameter : conditions) parameter[0] = value;
        return this;
    }

    List<T> matches() {
        List<T> found = new ArrayList<>();
        for (T row : box.rows()) if (condition.test(row)) found.add(row);
        if (order != null) found.sort(order);
        return found;
    }

    public List<T> find() {
        return find(0, 0);
    }

    /** limit 0 means no limit. */
    public List<T> find(long offset, long limit) {
        List<T> found = matches();
        List<T> page = new ArrayList<>();
        for (int i = (int) Math.min(offset, found.size()); i < found.size() && (limit == 0 || page.size() < limit); i++) {
            page.add(box.copyOf(found.get(i)));
        }
        return page;
    }

    public T findFirst() {
        List<T> found = matches();
        return found.isEmpty() ? null : box.copyOf(found.get(0));
    }

    public long[] findIds() {
        return matches().stream().mapToLong(box::getId).toArray();
    }

    public long count() {
        return matches().size();
    }

    /** Removes the matching rows and gives their count. */
    public long remove() {
        List<T> found = matches();
        for (T row : found) box.remove(box.getId(row));
        return found.size();
    }

    public PropertyQuery property(Property<T> property) {
        List<Object> values = new ArrayList<>();
        for (T row : matches()) values.add(property.valueOf(row));
        return new PropertyQuery(values);
    }

    /** Nothing native to release in the stand-in. */
    @Override
    public void close() {
    }
}
