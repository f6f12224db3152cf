/*
 * Builds the inline detail views for episodes, movies and series that appear in the guide's inline
 * module, and opens full details. The constructor maps each content class to its details
 * presenter; all of them share one RecordKeyController and a MultiTypeCallback back to this
 * object. bind chooses a presenter by the wrapper's class, binds a new holder into the CymeVanView
 * and remembers the row holder and view. unbind, reached directly or through release, unbinds that
 * holder only for the remembered view, then clears the view.
 */
package app.filter;

import app.dispatch.MultiTypeCallback;

import navigation.ContentNavigator;

import app.screens.ContentSource;

import app.recording.series.RecordKeyController;

import app.tv.details.EpisodePresenter;
import app.tv.details.MovieDetailsPresenter;
import app.tv.details.SeriesDetailsPresenter;

import app.series.EpisodeContent;
import app.series.MovieContent;
import app.series.SeriesContent;

import androidx.fragment.app.FragmentActivity;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.ClassPresenterSelector;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.AppLogger;
import com.symerex.client.connect.tv.BrowseController;
import com.symerex.client.connect.tv.ResumeCallback;

import tv.inline.CymeVanView;
import tv.inline.ContentWrapper;

public class GuideBasePresenter {
  public final ContentSource navigator;
  public final ResumeCallback appContext;
  public final ClassPresenterSelector presenterSelector;
  public RowPresenter.ViewHolder presenterViewHolder;
  public CymeVanView boundView;

  public GuideBasePresenter(ContentSource navigator, ResumeCallback appContext) {
    this.navigator = navigator;
    this.appContext = appContext;
    // The navigator must be a BrowseController; its activity hosts the detail presenters.
    FragmentActivity activity = ((BrowseController) navigator).activity;
    RecordKeyController keyController = new RecordKeyController(navigator, appContext);
    MultiTypeCallback actionHandler =
        new MultiTypeCallback(this, 6);
    Presenter episodePresenter =
        new EpisodePresenter(activity, keyController, actionHandler, true);
    final Presenter moviePresenter =
        new MovieDetailsPresenter(activity, keyController, actionHandler, true);
    final Presenter seriesPresenter =
        new SeriesDetailsPresenter(activity, keyController, actionHandler, true);
    presenterSelector = new ClassPresenterSelector();
    presenterSelector.addClassPresenter(EpisodeContent.class, episodePresenter);
    presenterSelector.addClassPresenter(MovieContent.class, moviePresenter);
    presenterSelector.addClassPresenter(SeriesContent.class, seriesPresenter);
  }

  public final void unbind(CymeVanView view) {
    // Any other view is only cleared, and the remembered holder stays bound.
    if (view.equals(boundView)) {
      Presenter presenter =
          presenterSelector.getPresenter(presenterViewHolder.getRowObject());
      if (presenter != null) {
        presenter.onUnbindViewHolder(presenterViewHolder);
      }
      presenterViewHolder = null;
      boundView = null;
    }
    view.clear();
  }

  public final void bind(CymeVanView view, ContentWrapper content) {
    ContentData contentData = content.content();
    RowPresenter presenter = (RowPresenter) presenterSelector.getPresenter(content);
    // A wrapper class with no mapped presenter is logged, and the earlier holder and view are left
    // as they were.
    if (presenter == null) {
      AppLogger.getInstance()
          .warn("e", "No Inline Module Presenter created for: " + contentData);
      return;
    }
    // A holder is created on the view's own view and bound, and its view becomes the content of
    // the inline view.
    Presenter.ViewHolder viewHolder = presenter.onCreateViewHolder(view.getView());
    presenter.onBindViewHolder(viewHolder, content);
    view.setContent(viewHolder.view);
    // The row holder is kept so unbind can find its presenter and unbind it.
    presenterViewHolder = presenter.getRowViewHolder(viewHolder);
    boundView = view;
  }

  public void showContentDetails(ContentData content) {
    // The live flag comes from the content itself.
    ContentNavigator.open(
        content,
        navigator,
        appContext,
        content.isLive());
  }

  /**
   * An empty hook for subclasses.
   */
  public void onReset() {}

  public void onContentClicked(ContentData content) {
    // Throws a NullPointerException unless overridden, as LivePresenter does.
    throw null;
  }

  /** Releases the inline info view when it is pushed out (CymeVanPresenter's name for unbind). */
  public final void release(CymeVanView view) {
    unbind(view);
  }
}
