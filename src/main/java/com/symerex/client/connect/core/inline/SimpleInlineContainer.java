package com.symerex.client.connect.core.inline;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import tv.inline.CymeVanView;

/**
 * The inline info area (CymeVan) that a TV row holds behind its cards: a FrameLayout into which
 * the inline presenter binds the selected program's view. It stays gone until the CymeVan module
 * shows it. While focus is inside it, D-pad up and down go to the navigate listeners; up then
 * moves focus to the focus-up view (the card that opened it).
 */
public class SimpleInlineContainer implements CymeVanView {

    private final Container view;
    /** true while a view inside the container holds focus. */
    public boolean focused;
    private View content;
    private View focusView;
    private View focusUpView;
    private Runnable onNavigateDownListener;
    private Runnable onNavigateUpListener;

    public SimpleInlineContainer(Context context) {
        view = new Container(context);
        view.setLayoutParams(new ViewGroup.MarginLayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setVisibility(View.GONE);
    }

    /** Pulls the container up under the row by the dimension with this resource id. */
    public void setNegativeTopMargin(int dimenRes) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.topMargin = -view.getResources().getDimensionPixelSize(dimenRes);
        view.setLayoutParams(params);
    }

    /** Replaces what the container shows with the bound presenter view. */
    public void setContent(View content) {
        view.removeAllViews();
        this.content = content;
        if (content != null) {
            view.addView(content);
        }
    }

    /** Drops the bound view and the attached focus view; the container is gone again until the module shows it. */
    public void clear() {
        view.removeAllViews();
        view.setVisibility(View.GONE);
        content = null;
        focusView = null;
    }

    /** While an update is pending the old content is hidden, so no stale program shows. */
    @Override
    public void setPendingUpdate(boolean visible) {
        if (content != null) {
            content.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
        }
    }

    @Override
    public boolean isVisible() {
        return view.getVisibility() == View.VISIBLE;
    }

    @Override
    public ViewGroup getView() {
        return view;
    }

    @Override
    public void setOnNavigateDownListener(Runnable onNavigateDownListener) {
        this.onNavigateDownListener = onNavigateDownListener;
    }

    @Override
    public void setOnNavigateUpListener(Runnable onNavigateUpListener) {
        this.onNavigateUpListener = onNavigateUpListener;
    }

    @Override
    public void hide() {
        view.setVisibility(View.GONE);
    }

    @Override
    public void attachFocusView(View view) {
        focusView = view;
    }

    @Override
    public void focus() {
        View target = focusView != null ? focusView : content;
        if (target != null) {
            target.requestFocus();
        }
    }

    public void requestFocus() {
        focus();
    }

    @Override
    public void setFocusUpView(View focusView) {
        focusUpView = focusView;
    }

    @Override
    public boolean isActive() {
        return isVisible() && focused;
    }

    private final class Container extends FrameLayout {

        Container(Context context) {
            super(context);
        }

        @Override
        public void requestChildFocus(View child, View focused) {
            super.requestChildFocus(child, focused);
            SimpleInlineContainer.this.focused = true;
        }

        @Override
        public void clearChildFocus(View child) {
            super.clearChildFocus(child);
            SimpleInlineContainer.this.focused = false;
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN && onNavigateDownListener != null) {
                    onNavigateDownListener.run();
                    return true;
                }
                if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP && onNavigateUpListener != null) {
                    onNavigateUpListener.run();
                    if (focusUpView != null) {
                        focusUpView.requestFocus();
                    }
                    return true;
                }
            }
            return super.dispatchKeyEvent(event);
        }
    }
}
