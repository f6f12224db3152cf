package com.symerex.client.connect.mobile;

import android.view.View;

import java.util.List;

import io.reactivex.rxjava3.functions.Consumer;

/**
 * A content screen's loaded page (BaseContentFragment.fetchItems): a pull-to-refresh replaces the items, any other
 * load adds them; the grid shows the first page of them, the empty view shows when there is nothing, and the
 * loading indicators end.
 */
public final class LoadedContentConsumer implements Consumer<List<?>> {
    private final BaseContentFragment fragment;
    private final boolean force;

    public LoadedContentConsumer(BaseContentFragment fragment, boolean force) {
        this.fragment = fragment;
        this.force = force;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void accept(List<?> loaded) {
        BaseContentFragment screen = fragment;
        if (force && screen.selected) {
            // a pull-to-refresh kept the old items on screen until now
            screen.items.clear();
        }
        screen.items.addAll(loaded);
        BaseContentFragment2 adapter = screen.adapter;
        if (adapter.visibleCount < BaseContentFragment2.PAGE_SIZE) {
            adapter.visibleCount = Math.min(BaseContentFragment2.PAGE_SIZE, adapter.items.size());
        }
        adapter.notifyDataSetChanged();
        if (screen.emptyView != null) {
            screen.emptyView.setVisibility(screen.items.isEmpty() ? View.VISIBLE : View.GONE);
        }
        screen.finishRefresh();
    }
}
