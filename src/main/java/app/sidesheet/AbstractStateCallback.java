/*
 * Empty abstract base for StateCallback that adds no behaviour of its own.
 */
package app.sidesheet;

public abstract class AbstractStateCallback implements StateCallback {
    public AbstractStateCallback() {
    }
}
