package app.presenters;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.binders.CardBinder;

/**
 * Makes and binds the rows of one kind of list item (app.ui2.ButtonPresenter's guest-only button is one). The
 * list tells it when a row's view is attached to or detached from the window; a full-width item takes the whole
 * row of a grid.
 */
public interface ItemPresenter {

    RecyclerView.ViewHolder onCreateViewHolder(ViewGroup group);

    void onViewAttached(RecyclerView.ViewHolder viewHolder);

    void onViewDetached(RecyclerView.ViewHolder viewHolder);

    void bindItem(Object item, RecyclerView.ViewHolder viewHolder, Activity activity, CardBinder binder);

    boolean isFullWidth();

    int getViewType();
}
