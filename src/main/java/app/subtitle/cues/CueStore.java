package app.subtitle.cues;

import com.google.common.collect.ImmutableList;

/**
 * Holds timed cues and answers queries by playback position in microseconds.
 */
public interface CueStore {

  boolean addCue(u1.c_2 cue2, long items);

  long getNextChangeTimeUs(long items);

  ImmutableList<z0.a_2> getCuesAt(long items);

  void clear();

  long getPreviousChangeTimeUs(long items);

  void discardBefore(long items);
}
