package app.subtitle.cues;

import androidx.media3.common.text.Cue;
import androidx.media3.extractor.text.CuesWithTiming;
import com.google.common.collect.ImmutableList;

/**
 * Holds timed cues and answers queries by playback position in microseconds.
 */
public interface CueStore {

  boolean addCue(CuesWithTiming cue2, long items);

  long getNextChangeTimeUs(long items);

  ImmutableList<Cue> getCuesAt(long items);

  void clear();

  long getPreviousChangeTimeUs(long items);

  void discardBefore(long items);
}
