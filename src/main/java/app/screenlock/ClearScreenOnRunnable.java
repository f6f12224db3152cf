/*
 * Runnable that clears FLAG_KEEP_SCREEN_ON on the activity's window, letting the display turn off
 * again under its normal timeout.
 */
package app.screenlock;

import android.app.Activity;
import android.view.WindowManager;

public final class ClearScreenOnRunnable implements Runnable {
  public final Activity activity;

  public ClearScreenOnRunnable(final Activity activity) {
    this.activity = activity;
  }
  @Override
  public final void run() {
    this.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
  }
}
