package app.dispatch2;

/**
 * @param <Downstream> the value type of the downstream
 * @param <Upstream> the value type of the upstream
 */
public interface Operator2<Downstream, Upstream> {
}
