/*
 * A focusable LinearLayout tile that inflates the program_tile layout into itself and keeps
 * references to two images and a live badge. The toggle callbacks hide both images on start and
 * show them again on stop. Key dispatch first offers each event to an optional interceptor, and
 * focus changes are forwarded to the badge.
 */
package com.symerex.client.connect.tv.live.presenters;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.symerex.client.connect.tv.R;
import com.symerex.client.connect.core.presenters.BadgeView;

import app.rows.KeyEventInterceptorOwner;
import app.rows.KeyEventInterceptor;
import app.rows.ToggleListener;

public class ProgramTileView extends LinearLayout implements ToggleListener, KeyEventInterceptorOwner {
    public BadgeView badgeView;
    public ImageView primaryImage;
    public ImageView secondaryImage;
    public KeyEventInterceptor keyEventInterceptor;

    public ProgramTileView(Context context) {
        super(context);
        initViews();
    }

    public ProgramTileView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ProgramTileView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @Override
    public final void start() {
        // GONE also removes the images from layout, not just from view.
        primaryImage.setVisibility(GONE);
        secondaryImage.setVisibility(GONE);
    }

    @Override
    public final void stop() {
        primaryImage.setVisibility(VISIBLE);
        secondaryImage.setVisibility(VISIBLE);
    }

    public final void initViews() {
        // An id given in XML is kept; only views without one get program_tile.
        if (getId() == NO_ID) {
            setId(R.id.program_tile);
        }
        // The two-argument inflate attaches the inflated views to this layout.
        LayoutInflater.from(getContext()).inflate(R.layout.program_tile, this);
        // Forces left-to-right order of the children even in right-to-left locales.
        setLayoutDirection(LAYOUT_DIRECTION_LTR);
        setFocusable(true);
        // These lookups must follow the inflate, or they would return null.
        primaryImage = findViewById(R.id.product_image1);
        secondaryImage = findViewById(R.id.product_image2);
        badgeView = findViewById(R.id.live_badge);
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent keyEvent) {
        // The interceptor consumes the event by returning true; otherwise, or with no interceptor,
        // normal dispatch runs.
        if (keyEventInterceptor == null || !keyEventInterceptor.onKey(keyEvent)) {
            return super.dispatchKeyEvent(keyEvent);
        }
        return true;
    }

    public BadgeView getBadgeView() {
        return badgeView;
    }

    @Override
    public final void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Runs after super so the view's own focus state is updated before the badge reacts.
        badgeView.onFocusChanged(focused, direction, previouslyFocusedRect);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyEventInterceptor != null) {
            keyEventInterceptor.getClass();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyEventInterceptor != null) {
            keyEventInterceptor.getClass();
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void setKeyEventInterceptor(KeyEventInterceptor interceptor) {
        keyEventInterceptor = interceptor;
    }
}
