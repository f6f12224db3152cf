/*
 * An RxJava Action that defers one call on a TvControllerFragment until it runs. A kind of 0
 * starts the login flow's UI sequence, and any other kind resumes playback. Both calls pass true.
 */
package com.symerex.client.connect.tv;

import io.reactivex.rxjava3.functions.Action;

public final class DeferredTvAction implements Action {

    public final int kind;
    public final TvControllerFragment owner;

    public DeferredTvAction(TvControllerFragment tvControllerFragment, int kind) {
        this.kind = kind;
        this.owner = tvControllerFragment;
    }

    @Override // functions.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                this.owner.getLoginFlowController().startUiSequence(true);
                break;
            default:
                this.owner.resumePlayback(true);
                break;
        }
    }
}
