/*
 * Runnable that sets FLAG_KEEP_SCREEN_ON on the activity's window, keeping the display on while
 * that window is visible.
 */
package app.screenlock;

import android.app.Activity;
import android.view.WindowManager;

public final class KeepScreenOnRunnable implements Runnable {

  public final Activity activity;

  public KeepScreenOnRunnable(final Activity activity) {
    this.activity = activity;
  }

  @Override
  public final void run() {
    this.activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
  }
}
