/*
 * Creates each background thread named "Personalization" at maximum priority to run the given
 * task; threads are not started here.
 */
package app.content3;

import java.util.concurrent.ThreadFactory;

/**
 * Background thread factory for the personalization utility.
 */
public final class PersonalizationThreadFactory implements ThreadFactory {

    @Override
    public Thread newThread(Runnable r) {
        Thread newThread = new Thread(r, "Personalization");
        newThread.setPriority(Thread.MAX_PRIORITY);
        return newThread;
    }
}
