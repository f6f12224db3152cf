package app.screens;

/**
 * A screen that names itself for screen-view tracking: BaseTvDialogFragment tracks its title each
 * time it resumes.
 */
public interface StatsListener {
    String getTitle();
}
