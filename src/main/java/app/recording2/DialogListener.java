/*
 * Error-dialog callbacks for the recorded-series screen: retry reloads the series details through
 * owner.loadDetails(), and cancel calls refresh(true) on the owner's browseController, if it has
 * one.
 */
package app.recording2;

import app.error.ErrorDialog;

import com.symerex.client.connect.tv.BrowseController;

public final class DialogListener implements ErrorDialog.ErrorDialogCallback {

  public final SeriesRecordingDetailsRecordedFragment owner;

  public DialogListener(SeriesRecordingDetailsRecordedFragment owner) {
    this.owner = owner;
  }

  @Override
  public void onRetry() {
    owner.loadDetails();
  }

  @Override
  public void onCancel() {
    BrowseController browseController = owner.browseController;
    if(browseController != null) {
      browseController.refresh(true);
    }
  }

}
