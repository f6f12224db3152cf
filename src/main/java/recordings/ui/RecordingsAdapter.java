/*
 * Presents recording cards in a RecyclerView. onCreateViewHolder inflates the recording_poster
 * layout and caches its child views in a RecordingViewHolder. onBindViewHolder fills that holder
 * from a ContentData through a SeriesRecordingItemBinder and makes the overlay container open the
 * recording through an ActionClickListener. The holder exposes its cached views through
 * RecordingItemView, so the binder reaches them without knowing this layout. Holders must come
 * from this class's onCreateViewHolder, because binding casts to RecordingViewHolder and relies on
 * the container field that is set there.
 */
package recordings.ui;

import app.binders.CardBinder;
import cards.CardPresenter;
import app.tv.details.ActionClickListener;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.recording.RecordingItemView;
import com.symerex.client.connect.core.recording.RecordingResultCallback;
import com.symerex.client.connect.core.recording.RecordingDialogCallbacks;
import com.symerex.client.connect.mobile.R;
import com.symerex.client.connect.mobile.recordings.SeriesRecordingItemBinder;

public final class RecordingsAdapter implements CardPresenter {

  public static boolean clickInProgress = false;

  // View holder for a recording card.
  public static final class RecordingViewHolder extends RecyclerView.ViewHolder
    implements RecordingItemView {

    public TextView titleView;
    public TextView subtitleView;
    public RelativeLayout container;
    public ImageView thumbnailView;
    public TextView timeView;
    public TextView durationView;

    /**
     * The constructor leaves every view field null; onCreateViewHolder assigns them after
     * construction, so a holder built any other way returns null from each getter.
     */
    public RecordingViewHolder(final View view) {
      super(view);
    }

    @Override
    public TextView getTitleView() {
      return titleView;
    }

    @Override
    public RelativeLayout getContainerLayout() {
      return container;
    }

    @Override
    public TextView getSubtitleView() {
      return subtitleView;
    }

    @Override
    public ImageView getImageView() {
      return thumbnailView;
    }

    /**
     * Returns the view found under R.id.duration in onCreateViewHolder.
     */
    @Override
    public TextView getStatusView() {
      return durationView;
    }

    /**
     * Returns the view found under R.id.time in onCreateViewHolder.
     */
    @Override
    public TextView getDurationView() {
      return timeView;
    }
  }

  public Object data;

  public RecordingResultCallback recordingSource;

  /** Shows the dialogs and spinners of a recording started from a card; set by the creator. */
  public RecordingDialogCallbacks recordingManager;

  @Override
  public int getViewType() {
    throw null;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup) {
    LayoutInflater layoutInflater = (LayoutInflater) viewGroup.getContext()
      .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Inflating with attachToRoot false lets the RecyclerView add the view itself, while the
    // parent's layout params still shape it.
    View view = layoutInflater.inflate(R.layout.recording_poster, viewGroup, false);

    RecordingViewHolder holder = new RecordingViewHolder(view);
    holder.titleView = (TextView) view.findViewById(R.id.primary_text);
    holder.subtitleView = (TextView) view.findViewById(R.id.secondary_text);
    Button actionButton = (Button) view.findViewById(R.id.button);
    holder.container = (RelativeLayout) view.findViewById(R.id.overlay_layout);
    holder.thumbnailView = (ImageView) view.findViewById(R.id.thumbnail_view);
    holder.timeView = (TextView) view.findViewById(R.id.time);
    holder.durationView = (TextView) view.findViewById(R.id.duration);

    return holder;
  }

  @Override
  public void onViewAttached(RecyclerView.ViewHolder arg) {

  }

  @Override
  public void onViewDetached(RecyclerView.ViewHolder arg) {

  }

  @Override
  public boolean isSelectable() {
    return false;
  }

  // Binds the recording to the card and opens it on click.
  @Override
  public void onBindViewHolder(Object data, RecyclerView.ViewHolder viewHolderc, Activity gallery, CardBinder cardManager) {
    // Both casts throw ClassCastException if the item is not a ContentData or the holder was not
    // created by this presenter.
    ContentData recording = (ContentData) data;
    RecordingViewHolder recordingViewHolder = (RecordingViewHolder) viewHolderc;
    (new SeriesRecordingItemBinder(2)).bind(recordingViewHolder, recording);
    // Setting the listener on each bind replaces the one left by an earlier bind of a recycled
    // holder, so a click always acts on the recording bound last.
    recordingViewHolder.container.setOnClickListener(
      new ActionClickListener(this, recording, gallery, 2));
  }
}
