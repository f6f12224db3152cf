package modules;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.binders.CardBinder;

/**
 * Makes and binds the rows of one kind of list item in a {@link ModuleAdapter}. The adapter tells
 * it when a row's view is attached to, detached from or recycled by the list.
 */
public interface ItemPresenter {

    int getItemViewType();

    RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent);

    void bindViewHolder(Object item, RecyclerView.ViewHolder holder, Activity activity, CardBinder binder);

    /** Rows that start nothing when they come on screen need no work here. */
    default void onViewAttached(RecyclerView.ViewHolder holder) {
    }

    /** Rows that hold nothing while off screen need no work here. */
    default void onViewDetached(RecyclerView.ViewHolder holder) {
    }

    /** Rows that hold nothing once recycled need no work here. */
    default void onViewRecycled(RecyclerView.ViewHolder holder) {
    }

    /** A row stays in place while the list scrolls only when its presenter says so. */
    default boolean isSticky() {
        return false;
    }

    /** A row takes the selection only when its presenter says so. */
    default boolean isSelectable() {
        return false;
    }
}
