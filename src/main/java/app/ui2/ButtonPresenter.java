/*
 * Presents a single action button in a recycler list. onCreateViewHolder inflates the item layout
 * and caches its button in a ButtonViewHolder. bindItem then sets the button's visibility from
 * whether the current user is a guest and attaches a click listener built around this presenter.
 * The attach and detach hooks only cast the holder.
 */
package app.ui2;

import app.actions.ActionClickListener;
import app.binders.CardBinder;
import app.presenters.ItemPresenter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;
import android.view.LayoutInflater;
import androidx.recyclerview.widget.RecyclerView;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.util.ClientUtils;

public final class ButtonPresenter implements ItemPresenter {
   public final FragmentActivity fragment;

   public ButtonPresenter(FragmentActivity fragment) {
      this.fragment = fragment;
   }

   @Override
   public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup group) {
      View view = LayoutInflater.from(group.getContext()).inflate(2131624069, group, false);
      ButtonPresenter.ButtonViewHolder holder = new ButtonPresenter.ButtonViewHolder(view);
      // The button is looked up once per holder here, so bindItem never searches the view tree.
      holder.actionButton = (Button)view.findViewById(2131428184);
      return holder;
   }

   @Override
   public final void onViewAttached(RecyclerView.ViewHolder viewHolder) {
      ButtonPresenter.ButtonViewHolder holder = (ButtonPresenter.ButtonViewHolder)viewHolder;
   }

   @Override
   public final void onViewDetached(RecyclerView.ViewHolder viewHolder) {
      ButtonPresenter.ButtonViewHolder holder = (ButtonPresenter.ButtonViewHolder)viewHolder;
   }

   @Override
   public final void bindItem(Object item, RecyclerView.ViewHolder viewHolder, Activity activity, CardBinder binder) {
      ButtonPresenter.ButtonViewHolder holder = (ButtonPresenter.ButtonViewHolder)viewHolder;
      // GONE removes the button from layout. Visibility is recomputed on every bind, so a recycled
      // holder follows the current user.
      holder.actionButton.setVisibility(ClientUtils.isGuest(AppManager.services.getUser()) ? View.VISIBLE : View.GONE);
      // A new listener is set on every bind, replacing the one a recycled holder still had.
      ActionClickListener listener = new ActionClickListener(this, 4);
      holder.actionButton.setOnClickListener(listener);
   }

   @Override
   public final boolean isFullWidth() {
      return false;
   }

   @Override
   public final int getViewType() {
      throw null;
   }

   /**
    * Holds the button found at creation; actionButton stays null until onCreateViewHolder assigns
    * it.
    */
   public static final class ButtonViewHolder extends RecyclerView.ViewHolder {
      public Button actionButton;

      public ButtonViewHolder(View view) {
         super(view);
      }
   }
}
