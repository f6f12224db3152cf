/*
 * Declares a single no-argument action with no result, usable as a lambda target.
 */
package app.playback2;

public interface Callback2 {
  public abstract void run();
}
