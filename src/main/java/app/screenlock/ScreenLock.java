/*
 * Holds a static instance slot, a raw list of locks, and debug logging that prints only while
 * LogConfig.logLevel is at most 1. Each LockRecord pairs a count with a weak reference, so a
 * record does not keep its activity alive.
 */
package app.screenlock;

import app.binders.LogConfig;

import android.app.Activity;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class ScreenLock {
  private static final String TAG = "[ScreenLock]";

  public static ScreenLock instance = null;

  public ArrayList locks = null;

  public static void log(final String message) {
    if (LogConfig.logLevel <= 1) {
      Log.d(TAG, TAG + message);
    }
  }

  public static final class LockRecord {
    public int lockCount;
    public WeakReference<Activity> activityRef;
  }
}
