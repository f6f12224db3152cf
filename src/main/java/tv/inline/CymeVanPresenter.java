package tv.inline;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;

import app.filter.LivePresenter;
import app.guide.AppUtils;
import app.lineup.ForwardingCallback;
import app.performance.PerformanceTask;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.symerex.client.connect.core.CoreHandler;
import com.symerex.client.connect.core.SwitchingCallback;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataMapper;
import com.symerex.client.connect.core.epg.EpgProgramEntry;
import com.symerex.client.connect.core.epg.EpgSeriesEntry;
import com.symerex.client.connect.core.epg.EpgUtils;
import com.symerex.client.connect.core.log.AppLogger;
import com.symerex.client.connect.mobile.DispatchingCallback;
import com.symerex.client.rest.data.ProgramData;
import com.symerex.client.rest.data.liteEpg.LiteProgramData;
import com.symerex.client.util.StringUtils;
import com.symerex.client.util.TimeUtils;

import io.reactivex.rxjava3.internal.disposables.DisposableHelper;
import io.reactivex.rxjava3.internal.observers.ConsumerSingleObserver;

import java.util.List;

/**
 * Presenter class for an inline info navigation within a fragment.
 */
public final class CymeVanPresenter {
  // Pending request for a program block.
  public io.reactivex.rxjava3.disposables.Disposable pendingDisposable;

  /**
   * Compared against a view height, so it stands for zero pixels.
   */
  public static final int NONE = 0;

  public final LivePresenter viewController;

  // The host container of the inline info view.
  public final CymeVanHost inlineHost;

  // Main thread handler.
  public final Handler handler;


  // Inline info view.
  public CymeVanView infoView;

  // The view anchor initiated the rendering.
  public View anchorView;

  // Currently selected program.
  public EpgProgramEntry program;

  // Identifier for the requested event.
  public String contentId;

  // Current subscription to content loaders.
  public ConsumerSingleObserver loadSubscription;

  public CymeVanPresenter(LivePresenter viewController, CymeVanHost inlineHost) {
    this.viewController = viewController;
    this.inlineHost = inlineHost;
    // Bound to the main looper, so the delayed loads run on the main thread whichever thread
    // builds the presenter.
    this.handler = new Handler(Looper.getMainLooper());
  }

  /**
   * Requires infoView and the current anchorView to be non-null and pe to be non-null. A different
   * program reloads content; the same program on a new anchor only moves the selection.
   */
  public void selectProgram(View anchor, EpgProgramEntry pe, PerformanceTask tracker) {

    if (!pe.equals(program)) {
      // We do not have the inline info for this particular program already.
      if (pe.data.id.startsWith("_tba_")) {
        // To-be-announced placeholder programs take the focus directly.
        anchor.requestFocus();
      }

      // Update the program entry...
      program = pe;

      // Set the new view anchor.
      setSelected(false);
      // The old anchor is deselected before being replaced, so only one anchor stays selected.
      this.anchorView = anchor;
      setSelected(true);

      infoView.setPendingUpdate(true);

      // Cancel the previous load...
      Runnable onLoadContent = loadDelayedRunnable;
      // Disposing the running load first keeps a result for the previous program from arriving
      // after the new one is chosen.
      if (loadSubscription != null) {
        DisposableHelper.dispose(loadSubscription);
        loadSubscription = null;
      }
      // Removing before posting keeps at most one delayed load queued. Selections made less than
      // 300 ms apart restart the wait, so only the last one loads.
      handler.removeCallbacks(onLoadContent);

      // Load the content after a short delay.
      handler.postDelayed(onLoadContent, 300);

    } else if (anchor != anchorView) {
      // Same program, but the anchor has changed.
      setSelected(false);
      this.anchorView = anchor;
      setSelected(true);
      // Navigating up from the inline info now lands on the new anchor.
      infoView.setFocusUpView(anchorView);
      tracker.markStart();
    }
  }

  /**
   * Loads are cancelled even when the view is already hidden. The early return then leaves the
   * fields untouched.
   */
  public void hide(boolean requestFocus) {
    // Cancel pending loads right away.
    if (this.loadSubscription != null) {
      DisposableHelper.dispose(loadSubscription);
      this.loadSubscription = null;
    }
    if (pendingDisposable != null) {
      pendingDisposable.dispose();
      pendingDisposable = null;
    }

    if (!isShowing()) {
      // view is already hidden.
      return;
    }

    // anchorView is still set here because it is cleared only below.
    setSelected(false);
    if (requestFocus) {
      // Request focus back to the anchor view.
      anchorView.requestFocus();
    }

    // Push out the inline info view...
    CymeVanView previousInfoView = this.infoView;
    // Release runs before detach, and both run before the fields are cleared, so both receive the
    // outgoing view.
    viewController.release(previousInfoView);
    inlineHost.detachView(infoView);

    // Empty available reference to entities.
    this.infoView = null;
    this.anchorView = null;
    this.program = null;
    this.contentId = null;

    // Clear the content data when the focus is not restored.
    if (!requestFocus) {
      // The image loader's content data is cleared only when focus does not go back to the anchor.
      AppLogger.getInstance()
        .contentInfo.updateContentData(null);
    }
  }

  public boolean isShowing() {
    return infoView != null && infoView.isVisible();
  }

  public void showCymeVan(View anchor, EpgSeriesEntry epgSeries, String seriesId,
    PerformanceTask tracker) {
    // Proceed when a to-be-announced layout has zero height, or when the view is showing.
    if ((program != null && program.data.id.startsWith("_tba_")
      && infoView.getView().getChildCount() > 0
      && infoView.getView().getHeight() == NONE)
      || isShowing()) {

      // Hide when the requested content differs.
      if (contentId == null || !contentId.equals(seriesId)) {
        // After this hide, contentId is null, so the selectProgram calls below are skipped.
        hide(false);
      }
      tracker.markEnd();
      if (epgSeries.hasProgram()) {
        // We can use directly the program entry.
        long beginning = TimeUtils.now();
        LiteProgramData programData = epgSeries.getProgramData();
        // The series program is used only while it is airing. For example, start 1000 and end 2000
        // with now 1500 is in range.
        if (AppUtils.isInRange(beginning, programData.startTime, programData.endTime)) {
          EpgProgramEntry programEntry = new EpgProgramEntry(
            programData.startTime, programData.name, epgSeries.getProgramId(), seriesId);

          if (contentId != null && contentId.equals(seriesId)) {
            selectProgram(anchor, programEntry, tracker);
          }

        } else {

          // The program is not airing now.
          hide(false);

          tracker.markStart();
        }
      } else {
        // We have to load the block for selecting the program item.
        EpgUtils.loadProgramBlock(epgSeries)
          .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
          .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
          .subscribe(new SingleObserver<EpgProgramEntry>() {
            @Override
            public void onSubscribe(io.reactivex.rxjava3.disposables.Disposable t) {
              // Kept so hide() can cancel the block request before it completes.
              pendingDisposable = t;
            }

            @Override
            public void onSuccess(EpgProgramEntry pe) {

              // Checked again on arrival because contentId may have changed while the block
              // loaded.
              if (contentId != null && contentId.equals(seriesId)) {
                selectProgram(anchor, pe, tracker);
              } else {
                hide(false);
                tracker.markStart();
              }

            }
            @Override
            public void onError(Throwable error) {
              // The tracker is restarted on failure as well, matching the other paths that give
              // up.
              tracker.markStart();
              // encounter the error when render inline info, report it here
              AppLogger.getInstance()
                .error("c", "Error while rendering Inline Info");
            }
          });

      }
    }
  }

  public void setSelected(boolean selected) {
    anchorView.setSelected(selected);
  }

  /**
   * A network id is taken only when there is exactly one provider network. With none or several,
   * it stays null.
   */
  public static SeriesCallback buildSelection(CymeVanPresenter presenter, final EpgProgramEntry program) {
    String networkId = null;
    List<String> providerNetworks = program.data.provider_networks;
    if (StringUtils.isNotEmpty(providerNetworks) && providerNetworks.size() == 1) {
      networkId = providerNetworks.get(0);
    }

    SeriesCallback configuration = new SeriesCallback(null);
    configuration.networkId = networkId;
    configuration.enabled = true;
    return configuration;
  }

  /**
   * Runnable used to load inline data.
   */
  public final Runnable loadNowRunnable = new Runnable() {
    @Override
    public void run() {
      // Rechecked on run because hide() may have cleared these fields after the post.
      if (infoView != null && program != null) {

        ProgramData programData = program.data;
        if (programData != null) {
          final ContentData programContent = ContentDataMapper.fromProgram(programData);
          Single loader = InlineLoaderFactory.createLoader(
            programContent, buildSelection(CymeVanPresenter.this, program));

          if (loader != null) {
            // Stored so a later selection or hide() can dispose this subscription.
            loadSubscription = (ConsumerSingleObserver) loader.observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
              .subscribe(new DispatchingCallback(this, 22), new CoreHandler(11));
          }
        }
      }
    }
  };

  /**
   * Runnable used to load inline data after a short delay.
   */
  public final Runnable loadDelayedRunnable = new Runnable() {
    @Override
    public void run() {
      // Rechecked on run because hide() may have cleared these fields during the 300 ms delay.
      if (infoView != null && program != null) {

        ProgramData programData = program.data;
        if (programData != null) {
          final ContentData programContent = ContentDataMapper.fromProgram(programData);
          Single loader = InlineLoaderFactory.createLoader(
            programContent, buildSelection(CymeVanPresenter.this, program));

          if (loader != null) {
            // Stored so a later selection or hide() can dispose this subscription.
            loadSubscription = (ConsumerSingleObserver) loader.observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
              .subscribe(new ForwardingCallback(CymeVanPresenter.this, 8), new SwitchingCallback(12));
          }
        }
      }
    }
  };

  /** The details request still on its way, disposed when another one starts. */
  public io.reactivex.rxjava3.disposables.Disposable getPendingRequest() {
    return pendingDisposable;
  }

  public void setPendingRequest(io.reactivex.rxjava3.disposables.Disposable request) {
    pendingDisposable = request;
  }
}
