package app.mapping;

/**
 * A conversion used as an RxJava step (map, flatMap, distinct key, onErrorResumeNext): apply takes
 * the stream's item and returns what the step needs. Implementations pick their conversion by a
 * kind and cast the input to the type the stream carries.
 */
public interface Mapper extends io.reactivex.rxjava3.functions.Function<Object, Object> {
    @Override
    Object apply(Object input);
}
