package app.guide;

import com.symerex.client.connect.core.log.AppLogger;

/** The live programs of every channel that the guide's program search loads in batches. */
public final class ProgramCache {

    private ProgramCache() {
    }

    /** The load of all live programs. */
    public static final class Loading {

        private Loading() {
        }

        /** The time the last load of all live programs started (ms), 0 before any. */
        public static volatile long startedAt;

        /** Marks the start of a load of all live programs. */
        public static void start() {
            startedAt = System.currentTimeMillis();
            AppLogger.getInstance().debug("ProgramCache", "Loading all live programs");
        }
    }
}
