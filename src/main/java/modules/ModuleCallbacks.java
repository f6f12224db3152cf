package modules;

/**
 * The screen that hosts a module list: a row's presenter hands it the user's action on the row's
 * item (e.g. 2 opens the item's actions, 5 plays it).
 */
public interface ModuleCallbacks {

    void onAction(int action, Object data);

    /**
     * A row's presenter has bound all of its item (buttons and info card); a screen that needs to
     * act then (e.g. to put focus back on the row) overrides this.
     */
    default void onBindComplete() {
    }
}
