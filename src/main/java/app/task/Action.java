package app.task;

/**
 * A deferred piece of work that throws nothing: the action a dismissed prompt runs
 * (player2.BackHandler.dismissAction) or a player's deferred session end (PlaybackStateTask).
 */
public interface Action {
    void run();
}
