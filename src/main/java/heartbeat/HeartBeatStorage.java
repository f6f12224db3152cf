package heartbeat;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Persists heartbeat timestamps in {@link SharedPreferences}.
 */
public final class HeartBeatStorage {

  /**
   * Set only under the HeartBeatStorage.class lock in HeartBeatRegistrar; null until the first
   * component is created.
   */
  public static HeartBeatStorage instance;

  public final SharedPreferences prefs;

  public HeartBeatStorage(Context context) {
    prefs = context.getSharedPreferences("FirebaseAppHeartBeat", Context.MODE_PRIVATE);
  }

  // Returns true if the heartbeat was recorded, else returns false if less than a day has
  // passed since the previous heartbeat.
  public synchronized boolean tryRecordHeartBeat(long currentMillis, String heartBeatKey) {
    // The first heartbeat for a key is always recorded.
    if (!prefs.contains(heartBeatKey)) {
      prefs.edit().putLong(heartBeatKey, currentMillis).apply();
      return true;
    } else {
      long previousMillis = prefs.getLong(heartBeatKey, -1);
      long elapsedTime = currentMillis - previousMillis;
      // One day is 24 * 60 * 60 * 1000 = 86,400,000 ms, which fits in an int. Exactly one day
      // counts as due. A clock moved backwards gives a negative gap, so nothing is recorded.
      if (elapsedTime >= 24 * 60 * 60 * 1000) {
        prefs.edit().putLong(heartBeatKey, currentMillis).apply();
        return true;
      }
    }
    return false;
  }
}
