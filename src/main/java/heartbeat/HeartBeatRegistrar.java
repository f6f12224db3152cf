/*
 * Builds the heartbeat component for the dependency container and connects it to the single
 * HeartBeatStorage shared across the process.
 */
package heartbeat;

import android.content.Context;

import app.di3.ComponentRuntime;
import app.di3.ValueProvider;

/**
 * Creates the heartbeat info component backed by {@link HeartBeatStorage}.
 */
public final class HeartBeatRegistrar implements ValueProvider {

  public static final HeartBeatRegistrar INSTANCE = new HeartBeatRegistrar();

  @Override
  public Object createComponent(ComponentRuntime container) {
    Context context = container.get(Context.class);
    com.google.firebase.heartbeatinfo.a_2 heartBeatInfoStorage = new com.google.firebase.heartbeatinfo.a_2();
    HeartBeatStorage storage;
    // Locking on the class makes concurrent callers share the first HeartBeatStorage created, so
    // every component built here writes to the same SharedPreferences file.
    synchronized (HeartBeatStorage.class) {
      if (HeartBeatStorage.instance == null) {
        HeartBeatStorage.instance = new HeartBeatStorage(context);
      }
      storage = HeartBeatStorage.instance;
    }
    heartBeatInfoStorage.a = storage;
    return heartBeatInfoStorage;
  }
}
