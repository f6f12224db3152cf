package modes;

/**
 * Tells whether a screen mode that takes over playback is on (MediaResumer resumes nothing then:
 * the content counts as OTHER, not resumable).
 */
public interface ModeChecker {

    boolean isActive();
}
