package modules;

/**
 * The screen that hosts a module list: a row's presenter hands it the user's action on the row's
 * item (e.g. 2 opens the item's actions, 5 plays it).
 */
public interface ModuleCallbacks {

    void onAction(int action, Object data);

    /** Called after a row's views and listeners are all bound; a host that tracks rows overrides it. */
    default void onBound() {
    }
}
