package com.symerex.client.connect.core.util;

import app.browse.SwitchRunnable;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.internal.functions.Functions;

/**
 * Pages a row's items in: when the selected position comes near the end of what is loaded, the
 * next page is requested, one request at a time. isPending is cleared when the page request ends
 * (SwitchRunnable kind 21), so the next selection near the end loads the page after.
 */
public abstract class ImpressionTracker {
    public boolean isPending;

    public Disposable pageLoad;

    public abstract int getItemCount();

    public abstract Completable loadNextPage();

    /** True when position is the last loaded item or beyond it. */
    public boolean isNearEnd(Integer position) {
        return position >= getItemCount() - 1;
    }

    /** Loads the next page when position is near the end and no page request is running. */
    public void load(int position) {
        if (isPending || !isNearEnd(position)) {
            return;
        }
        isPending = true;
        pageLoad = loadNextPage()
                .doFinally(new SwitchRunnable(this, 21))
                .subscribe(Functions.EMPTY_ACTION, Functions.ON_ERROR_MISSING);
    }

    /** Stops a running page request; a later load may start a new one. */
    public void dispose() {
        Disposable current = pageLoad;
        if (current != null) {
            current.dispose();
            pageLoad = null;
        }
        isPending = false;
    }
}
