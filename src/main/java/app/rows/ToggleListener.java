/*
 * A two-method contract for something that can be started and stopped.
 */
package app.rows;

public interface ToggleListener {

    public abstract void start();

    public abstract void stop();
}
