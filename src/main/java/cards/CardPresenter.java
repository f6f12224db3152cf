package cards;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.binders.CardBinder;

/**
 * A presenter of one kind of card in a recycler list: it creates the card's view holder, binds
 * an item to it and says whether the card can be selected. recordings.ui.RecordingsAdapter is its
 * only implementer.
 */
public interface CardPresenter {

  /** The view type of the cards this presenter creates. */
  int getViewType();

  RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent);

  void onViewAttached(RecyclerView.ViewHolder holder);

  void onViewDetached(RecyclerView.ViewHolder holder);

  boolean isSelectable();

  /** Binds data to holder; activity hosts the list and binder draws the card's common parts. */
  void onBindViewHolder(Object data, RecyclerView.ViewHolder holder, Activity activity, CardBinder binder);
}
