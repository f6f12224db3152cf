package app.subtitle.cues;

import androidx.media3.extractor.text.CuesWithTiming;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import java.util.ArrayList;

/**
 * Cues are kept in start order, and only the latest cue started by a time is shown; the end may be
 * unset for an open-ended cue.
 */
public final class ListCueStore implements CueStore {

  public final ArrayList<CuesWithTiming> cues;

  /**
   * Both kinds build the same empty list.
   */
  public ListCueStore(int kind) {
    switch (kind) {
      case 1:
        cues = new ArrayList<>();
        break;
      default:
        cues = new ArrayList<>();
    }
  }

  @Override
  public boolean addCue(CuesWithTiming cue, long timeUs) {
    boolean isActive = false;
    androidx.media3.common.util.Assertions.checkArgument(cue.startTimeUs != -9223372036854775807L);
    // The cue is active when start <= timeUs and its end is unset or after timeUs.
    if (cue.startTimeUs <= timeUs && (cue.endTimeUs == -9223372036854775807L || timeUs < cue.endTimeUs)) {
      isActive = true;
    }
    ArrayList arrayList = cues;
    int size = arrayList.size() - 1;
    while (true) {
      if (size < 0) {
        break;
      } else if (cue.startTimeUs >= ((CuesWithTiming) arrayList.get(size)).startTimeUs) {
        arrayList.add(size + 1, cue);
        return isActive;
      } else {
        // If a cue after the insertion point has already started at timeUs, it wins, so the new cue
        // is not active.
        if (((CuesWithTiming) arrayList.get(size)).startTimeUs <= timeUs) {
          isActive = false;
        }
        size--;
      }
    }
    arrayList.add(0, cue);
    return isActive;
  }

  @Override
  public long getNextChangeTimeUs(long timeUs) {
    ArrayList arrayList = cues;
    if (arrayList.isEmpty()) {
      return Long.MIN_VALUE;
    }
    if (timeUs < ((CuesWithTiming) arrayList.get(0)).startTimeUs) {
      return ((CuesWithTiming) arrayList.get(0)).startTimeUs;
    }
    for (int i = 1; i < arrayList.size(); i++) {
      CuesWithTiming cue = (CuesWithTiming) arrayList.get(i);
      if (timeUs < cue.startTimeUs) {
        long previousEndUs = ((CuesWithTiming) arrayList.get(i - 1)).endTimeUs;
        long startUs = cue.startTimeUs;
        // The previous cue's end is used if it lies strictly between timeUs and the next start;
        // for cues at 0 (end 3) and 10 at timeUs=1 the result is 3.
        return (previousEndUs == -9223372036854775807L || previousEndUs <= timeUs || previousEndUs >= startUs) ? startUs : previousEndUs;
      }
    }
    // After the last start only its end can change; an unset or passed end returns Long.MIN_VALUE.
    long lastEndUs = ((CuesWithTiming) Iterables.getLast(arrayList)).endTimeUs;
    if (lastEndUs == -9223372036854775807L || timeUs >= lastEndUs) {
      lastEndUs = Long.MIN_VALUE;
    }
    return lastEndUs;
  }

  @Override
  public ImmutableList getCuesAt(long timeUs) {
    int startedCount = countCuesStartedBy(timeUs);
    if (startedCount == 0) {
      return ImmutableList.of();
    }
    CuesWithTiming cue = (CuesWithTiming) cues.get(startedCount - 1);
    long endUs = cue.endTimeUs;
    // When the last started cue has ended, nothing is shown, even if an earlier cue is still open.
    return (endUs == -9223372036854775807L || timeUs < endUs) ? cue.cues : ImmutableList.of();
  }

  @Override
  public void clear() {
    cues.clear();
  }

  @Override
  public long getPreviousChangeTimeUs(long timeUs) {
    ArrayList arrayList = cues;
    if (!arrayList.isEmpty()) {
      if (timeUs < ((CuesWithTiming) arrayList.get(0)).startTimeUs) {
        return -9223372036854775807L;
      }
      for (int i = 1; i < arrayList.size(); i++) {
        long startUs = ((CuesWithTiming) arrayList.get(i)).startTimeUs;
        // A timeUs exactly at a start returns that start.
        if (timeUs == startUs) {
          return startUs;
        }
        if (timeUs < startUs) {
          CuesWithTiming cue = (CuesWithTiming) arrayList.get(i - 1);
          long previousChangeUs = cue.endTimeUs;
          // The previous cue's end is used if already passed, otherwise its start.
          if (previousChangeUs == -9223372036854775807L || previousChangeUs > timeUs) {
            previousChangeUs = cue.startTimeUs;
          }
          return previousChangeUs;
        }
      }
      CuesWithTiming lastCue = (CuesWithTiming) Iterables.getLast(arrayList);
      long previousChangeUs = lastCue.endTimeUs;
      if (previousChangeUs == -9223372036854775807L || timeUs < previousChangeUs) {
        previousChangeUs = lastCue.startTimeUs;
      }
      return previousChangeUs;
    }
    return -9223372036854775807L;
  }

  @Override
  public void discardBefore(long timeUs) {
    // The last cue started by timeUs is kept, as it may still be active at timeUs.
    int count = countCuesStartedBy(timeUs);
    if (count > 1) {
      cues.subList(0, count - 1).clear();
    }
  }

  /**
   * Counts the leading cues with start <= timeUs; this relies on the list being in start order.
   */
  public int countCuesStartedBy(long timeUs) {
    int i = 0;
    while (true) {
      ArrayList arrayList = cues;
      if (i >= arrayList.size()) {
        return cues.size();
      }
      if (timeUs < ((CuesWithTiming) arrayList.get(i)).startTimeUs) {
        return i;
      }
      i++;
    }
  }
}
