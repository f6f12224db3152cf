package com.symerex.client.connect.mobile.playback;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * The end of a fade of the playback layout (PlaybackLayoutController.createFadeAnimator, kind 3, its only user):
 * the faded-in list stays shown.
 */
public final class AlertState extends AnimatorListenerAdapter {
    private final PlaybackLayoutController controller;
    private final int kind;

    public AlertState(PlaybackLayoutController controller, int kind) {
        this.controller = controller;
        this.kind = kind;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (kind == 3 && controller.recyclerView != null) {
            controller.recyclerView.setVisibility(View.VISIBLE);
        }
    }
}
