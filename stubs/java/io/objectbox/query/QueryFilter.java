// Stand-in for ObjectBox's io.objectbox.query.QueryFilter (objectbox-java): a test run on each object that
// the query's conditions matched; only the objects it keeps are in the result.
package io.objectbox.query;

public interface QueryFilter<T> {
    boolean keep(T entity);
}
