package app.tv.focus;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import com.symerex.client.connect.core.epg.EpgStateHolder;

/**
 * Row header presenter that shows the display name of the guide filter selected in a ProgramRow.
 */
public final class ChannelHeaderPresenter extends RowPresenter {

  @Override
  public final RowPresenter.ViewHolder createRowViewHolder(ViewGroup viewGroup) {
    View view = LayoutInflater.from(viewGroup.getContext()).inflate(2131624398, viewGroup, false);
    ViewHolder holder = new ViewHolder(view);
    // The cast assumes the inflated layout's root view is itself a TextView.
    holder.textView = (TextView) view;
    return holder;
  }

  @Override
  public final void onBindRowViewHolder(RowPresenter.ViewHolder vh, Object obj) {
    super.onBindRowViewHolder(vh, obj);
    ViewHolder holder = (ViewHolder) vh;
    // obj must be a ProgramRow whose guide state has a selected filter, otherwise this throws.
    String name = ((ProgramRow) obj).epgState.currentFilter.display_name;
    holder.textView.setText(name);
  }

  public static final class ProgramRow extends Row {

    public EpgStateHolder epgState;

    public ProgramRow(HeaderItem adapter) {
      super(adapter);
    }
  }

  public static final class ViewHolder extends RowPresenter.ViewHolder {

    public TextView textView;

    public ViewHolder(View view) {
      super(view);
    }
  }
}
