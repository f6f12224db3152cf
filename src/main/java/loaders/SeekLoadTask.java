package loaders;

import com.symerex.visualseek.MobiVisualSeek;

/**
 * Visual seek work run on the seek's own executor, chosen by kind. Kind 1 (the provider's first
 * progress event when loading never began): loads the seek's pages; loadPages blocks between
 * pages, so it must not run on the main thread.
 */
public final class SeekLoadTask implements Runnable {

    public final MobiVisualSeek seek;
    public final int kind;

    public SeekLoadTask(MobiVisualSeek seek, int kind) {
        this.seek = seek;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 1:
                seek.loadPages();
                return;
            default:
                throw new IllegalStateException("No seek load task of kind " + kind);
        }
    }
}
