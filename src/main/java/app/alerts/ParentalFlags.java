package app.alerts;

/**
 * A switch for testing playback without the account's checks: while {@link #skipChecks} is set,
 * the TV player's start leaves out the playback chain (login, entitlement, home network) but keeps
 * the parental check, and the TV player's in-home check stops what plays. Nothing in the app sets
 * it; it starts off.
 */
public final class ParentalFlags {
    public static volatile boolean skipChecks = false;

    private ParentalFlags() {
    }
}
