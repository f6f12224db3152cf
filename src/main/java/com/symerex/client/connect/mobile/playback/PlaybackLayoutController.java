/*
 * Lays out the phone player and its details panel inside a PlaybackActivity, and acts as
 * MobilePlaybackHost by exposing those views. setupPanelLayout sizes the panel and, after its
 * first layout, slides it to a quarter of the screen height and moves the controls below.
 * showPanel slides the panel back to the top and fades in the list. restoreView moves the player
 * from the fullscreen container back to its inline parent. The fields are public and set from
 * outside, and most methods use them without null checks.
 */
package com.symerex.client.connect.mobile.playback;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.details2.PlaybackActivity;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.log.AppLogger;
import com.symerex.client.connect.core.log.event.payload.MediaStats;
import com.symerex.client.connect.mobile.R;


public final class PlaybackLayoutController implements MobilePlaybackHost {
    public PlaybackActivity activity;
    public FrameLayout fullscreenContainer;
    public PlaybackActivity hostActivity;
    public PlaybackActivity ownerActivity;
    public View statusBarSpacer;
    public MobilePlaybackFragment fragment;
    public ViewGroup panel;
    public FrameLayout playerView;
    public RecyclerView recyclerView;
    public int savedPaddingBottom;
    public int savedPaddingTop;
    public ViewGroup originalParent;

    /**
     * With z true, the controls get wrap-content height and a top margin of a quarter of panel
     * height plus screen height. For example, a 400px panel on a 2000px screen gives (400 + 2000)
     * * 0.25 = 600. With z false they fill the parent and are centered vertically, which requires
     * the holder to be a RelativeLayout.
     */
    public void updateControlsLayout(boolean z) {
        ViewGroup.MarginLayoutParams marginLayoutParams;
        // Does nothing unless the active controls, their holder and the playback controller all
        // exist.
        if (this.fragment.getActiveControls() != null && this.fragment.getActiveControls().getPlaybackControlsHolder() != null && this.fragment.getMediaPlaybackController() != null) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            this.fragment.getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int i = displayMetrics.heightPixels;
            this.fragment.getMediaPlaybackController().getClass();
            if (z) {
                marginLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                marginLayoutParams.topMargin = (int) (((double) (((int) this.fragment.getResources().getDimension(R.dimen.tv_details_info_panel_height)) + i)) * 0.25d);
            } else {
                marginLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                ((RelativeLayout) this.fragment.getActiveControls().getPlaybackControlsHolder()).setGravity(Gravity.CENTER_VERTICAL);
            }
            this.fragment.getActiveControls().getPlaybackControlsHolder().setLayoutParams(marginLayoutParams);
        }
    }

    public void setupPanelLayout() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        final int i = displayMetrics.heightPixels;
        this.panel.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) this.activity.getResources().getDimension(R.dimen.tv_details_info_panel_height)));
        // The listener removes itself first, so the slide runs once, after the panel's first
        // layout.
        this.panel.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                PlaybackLayoutController.this.panel.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // The panel moves to a quarter of the screen height over 250ms; on a 2000px
                // screen, y = 500.
                PlaybackLayoutController.this.panel.animate().withLayer().y((float) ((int) (((float) i) * 0.25f))).setDuration(250L);
                PlaybackLayoutController.this.updateControlsLayout(true);
            }
        });
    }

    public ObjectAnimator createFadeAnimator() {
        ObjectAnimator ofFloat = ObjectAnimator.ofFloat(this.recyclerView, "alpha", 0.0f, 1.0f);
        ofFloat.setDuration(250L);
        ofFloat.addListener(new AlertState(this, 3));
        return ofFloat;
    }

    /**
     * The end reason is recorded as a user close even when the back press is not handled. True is
     * returned only when the fragment consumed it.
     */
    public boolean handleClose() {
        AppLogger.getInstance().mediaStats.setEndReason(MediaStats.EndReason.USER, "player_closed");
        if (this.fragment == null || !this.fragment.handleBackPressed()) {
            return false;
        }
        RecyclerView recyclerView2 = this.recyclerView;
        // The list's scroll listeners are cleared only when the fragment consumed the back press.
        if (recyclerView2 != null) {
            recyclerView2.clearOnScrollListeners();
        }
        return true;
    }

    public void restoreView() {
        // A view can have only one parent, so the player leaves the fullscreen container first. It
        // is re-added only if it is not already in originalParent, which avoids adding it twice.
        this.fullscreenContainer.removeView(this.playerView);
        this.fullscreenContainer.setVisibility(View.GONE);
        if (this.playerView.getParent() != this.originalParent) {
            this.originalParent.addView(this.playerView);
        }
        // Restores the saved top and bottom padding, with left and right set to zero.
        this.statusBarSpacer.setPadding(0, this.savedPaddingTop, 0, this.savedPaddingBottom);
    }

    public void showPanel() {
        if (AppManager.isMobile() && this.statusBarSpacer != null) {
            Resources resources = this.activity.getResources();
            // Looks up the platform's status_bar_height dimension; when it is not found the top
            // padding is 0.
            int identifier = resources.getIdentifier("status_bar_height", "dimen", "android");
            this.statusBarSpacer.setPadding(0, identifier > 0 ? resources.getDimensionPixelSize(identifier) : 0, 0, 0);
        }
        // The panel returns to y = 0; when a list exists, it fades in at the same time.
        ObjectAnimator ofFloat = ObjectAnimator.ofFloat(this.panel, "y", 0.0f);
        AnimatorSet animatorSet = new AnimatorSet();
        if (this.recyclerView != null) {
            animatorSet.playTogether(ofFloat, createFadeAnimator());
        } else {
            animatorSet.play(ofFloat);
        }
        animatorSet.start();
    }

    /** The details screen whose player this lays out (activity). */
    public PlaybackActivity getContentActivity() {
        return activity;
    }

    // As the phone player's host (MobilePlaybackHost): the player moves between originalParent and fullscreenContainer.

    @Override
    public PlaybackActivity getActivity() {
        return activity;
    }

    @Override
    public MobilePlaybackFragment getFragment() {
        return fragment;
    }

    /** The details screen reports the player's position and load state. */
    @Override
    public Object getScreen() {
        return activity;
    }

    @Override
    public View getPlayerView() {
        return playerView;
    }

    @Override
    public ViewGroup getInlineContainer() {
        return originalParent;
    }

    @Override
    public ViewGroup getFullScreenContainer() {
        return fullscreenContainer;
    }

    @Override
    public View getContentView() {
        return statusBarSpacer;
    }

    @Override
    public View getOverlayView() {
        return recyclerView;
    }

    @Override
    public void showChrome(boolean visible) {
        // With no support action bar this does nothing.
        androidx.appcompat.app.ActionBar bar = activity.getSupportActionBar();
        if (bar != null) {
            if (visible) bar.show(); else bar.hide();
        }
    }

    @Override
    public void enterLandscape() {
        // Sensor landscape allows either landscape direction.
        activity.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    @Override
    public void exitFullScreen() {
        // Restores the inline player before showing the action bar again.
        restoreView();
        showChrome(true);
    }

    @Override
    public void restoreLayout() {
        showPanel();
    }

    @Override
    public android.animation.Animator fadeInAnimator() {
        return createFadeAnimator();
    }
}
