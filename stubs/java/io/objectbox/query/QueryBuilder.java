// Stand-in for ObjectBox's io.objectbox.query.QueryBuilder (objectbox-java): the native database library is
// not served for Arm. Conditions are joined by AND; or() joins the condition before it with the next one, as
// in ObjectBox. Strings compare case-sensitively (ObjectBox's default since 3.0).
package io.objectbox.query;

import io.objectbox.Box;
import io.objectbox.Property;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;

public class QueryBuilder<T> {
    /** Order flag: reverse the order. */
    public static final int DESCENDING = 1;

    private final Box<T> box;
    private final List<Predicate<T>> conditions = new ArrayList<>();
    private Comparator<T> order;
    private boolean orNext;
    /** The string values of equal conditions, by property name, shared with the built query. */
    private final java.util.Map<String, List<String[]>> parameters = new java.util.HashMap<>();

    public QueryBuilder(Box<T> box) {
        this.box = box;
    }

    private QueryBuilder<T> add(Predicate<T> condition) {
        if (orNext && !conditions.isEmpty()) {
            Predicate<T> previous = conditions.remove(conditions.size() - 1);
            conditions.add(previous.or(condition));
        } else {
            conditions.add(condition);
        }
        orNext = false;
        return this;
    }

    public QueryBuilder<T> or() {
        if (conditions.isEmpty()) throw new IllegalStateException("No previous condition to combine with OR");
        orNext = true;
        return this;
    }

    public QueryBuilder<T> equal(Property<T> property, String value) {
        if (value == null) throw new IllegalArgumentException("value may not be null, use isNull");
        // The value is a parameter of the built query: Query.setParameter replaces it.
        String[] parameter = {value};
        parameters.computeIfAbsent(property.name, name -> new ArrayList<>()).add(parameter);
        return add(e -> parameter[0].equals(property.valueOf(e)));
    }

    public QueryBuilder<T> equal(Property<T> property, boolean value) {
        return add(e -> Objects.equals(property.valueOf(e), value));
    }

    public QueryBuilder<T> equal(Property<T> property, long value) {
        return add(e -> property.valueOf(e) instanceof Number && ((Number) property.valueOf(e)).longValue() == value);
    }

    public QueryBuilder<T> isNull(Property<T> property) {
        return add(e -> property.valueOf(e) == null);
    }

    public QueryBuilder<T> greater(Property<T> property, long value) {
        return add(e -> property.valueOf(e) instanceof Number && ((Number) property.valueOf(e)).longValue() > value);
    }

    public QueryBuilder<T> less(Property<T> property, long value) {
        return add(e -> property.valueOf(e) instanceof Number && ((Number) property.valueOf(e)).longValue() < value);
    }

    public QueryBuilder<T> in(Property<T> property, String[] values) {
        Set<String> set = new HashSet<>(Arrays.asList(values));
        return add(e -> set.contains(property.valueOf(e)));
    }

    public QueryBuilder<T> order(Property<T> property) {
        return order(property, 0);
    }

    /** Orders by the property (nulls first); a second call orders ties by its property. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public QueryBuilder<T> order(Property<T> property, int flags) {
        Comparator<T> by = Comparator.comparing(e -> (Comparable) property.valueOf(e), Comparator.nullsFirst(Comparator.naturalOrder()));
        if ((flags & DESCENDING) != 0) by = by.reversed();
        order = order == null ? by : order.thenComparing(by);
        return this;
    }

    /** Keeps only the objects that filter keeps, after the conditions matched them (not joined by or()). */
    public QueryBuilder<T> filter(QueryFilter<T> filter) {
        conditions.add(filter::keep);
        return this;
    }

    public Query<T> build() {
        Predicate<T> all = e -> true;
        for (Predicate<T> c : conditions) all = all.and(c);
        return new Query<>(box, all, order, parameters);
    }
}
