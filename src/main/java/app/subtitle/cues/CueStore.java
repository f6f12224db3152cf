/*
 * Defines a time-indexed cue collection: cues are added against a playback time, queried at or
 * around a time, and trimmed or cleared.
 */
package app.subtitle.cues;

import androidx.media3.common.text.Cue;
import androidx.media3.extractor.text.CuesWithTiming;
import com.google.common.collect.ImmutableList;

public interface CueStore {

  boolean addCue(CuesWithTiming cue, long timeUs);

  long getNextChangeTimeUs(long timeUs);

  ImmutableList<Cue> getCuesAt(long timeUs);

  void clear();

  long getPreviousChangeTimeUs(long timeUs);

  void discardBefore(long timeUs);
}
