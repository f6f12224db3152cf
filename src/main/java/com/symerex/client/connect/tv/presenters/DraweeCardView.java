package com.symerex.client.connect.tv.presenters;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.rows.KeyEventInterceptor;
import app.rows.KeyEventInterceptorOwner;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * The TV's content card: a Fresco image with a container for inline video above it, a title and
 * a content line below, a dimming overlay over the image of an unfocused card, a focus overlay
 * shown while the card has focus, and a loading view until the card's sizes are known. The card
 * type (the row's layout type) decides how focus treats the overlay (type 1 hides it). A key
 * interceptor (the remote's record key on the focused card) sees the card's keys first.
 */
public class DraweeCardView extends FrameLayout implements KeyEventInterceptorOwner {

    public final SimpleDraweeView frescoImage;
    /** Dims the image while the card is not focused. */
    public final View overlay;
    /** Shown while the card has focus; null when the card has none. */
    public View focusOverlay;
    /** Kept as it is by the focus changes while set (e.g. while inline video plays). */
    public boolean isOverlayLocked;
    /** Shown until the card gets its sizes, unless keepLoadingView is set. */
    public View loadingView;
    public boolean keepLoadingView;

    private final int cardType;
    private final boolean focusEffectEnabled;
    private final FrameLayout imageArea;
    private final FrameLayout videoViewContainer;
    private final TextView titleView;
    private final TextView contentView;
    private KeyEventInterceptor keyEventInterceptor;

    public DraweeCardView(Context context, int cardType, boolean focusEffectEnabled) {
        super(context);
        this.cardType = cardType;
        this.focusEffectEnabled = focusEffectEnabled;
        setFocusable(true);
        setFocusableInTouchMode(true);

        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        addView(column, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        imageArea = new FrameLayout(context);
        column.addView(imageArea, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        frescoImage = new SimpleDraweeView(context);
        imageArea.addView(frescoImage, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        videoViewContainer = new FrameLayout(context);
        videoViewContainer.setVisibility(View.GONE);
        imageArea.addView(videoViewContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        overlay = new View(context);
        overlay.setBackgroundColor(0x66000000);
        imageArea.addView(overlay, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        focusOverlay = new View(context);
        focusOverlay.setBackgroundColor(0x33FFFFFF);
        focusOverlay.setVisibility(View.GONE);
        imageArea.addView(focusOverlay, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ProgressBar progress = new ProgressBar(context);
        imageArea.addView(progress, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        loadingView = progress;

        titleView = new TextView(context);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setTextColor(Color.WHITE);
        column.addView(titleView);
        contentView = new TextView(context);
        contentView.setSingleLine(true);
        contentView.setEllipsize(TextUtils.TruncateAt.END);
        contentView.setTextColor(Color.LTGRAY);
        column.addView(contentView);
    }

    public int getCardType() {
        return cardType;
    }

    public boolean isFocusEffectEnabled() {
        return focusEffectEnabled;
    }

    public ViewGroup getVideoViewContainer() {
        return videoViewContainer;
    }

    public void setTitleText(CharSequence text) {
        titleView.setText(text);
    }

    public CharSequence getTitleText() {
        return titleView.getText();
    }

    public void setContentText(CharSequence text) {
        contentView.setText(text);
        contentView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    public CharSequence getContentText() {
        return contentView.getText();
    }

    /** The image area's size in pixels (the inline video takes the same area). */
    public void setImageSize(int width, int height) {
        ViewGroup.LayoutParams params = imageArea.getLayoutParams();
        params.width = width;
        params.height = height;
        imageArea.setLayoutParams(params);
    }

    /** The whole card's size in pixels. */
    public void setCardSize(int width, int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, height);
        } else {
            params.width = width;
            params.height = height;
        }
        setLayoutParams(params);
    }

    @Override
    public void setKeyEventInterceptor(KeyEventInterceptor keyEventInterceptor) {
        this.keyEventInterceptor = keyEventInterceptor;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        KeyEventInterceptor interceptor = keyEventInterceptor;
        if (interceptor != null && interceptor.onKey(event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
