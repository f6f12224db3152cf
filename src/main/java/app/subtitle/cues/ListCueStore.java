package app.subtitle.cues;

import androidx.media3.extractor.text.CuesWithTiming;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import java.util.ArrayList;

/**
 * Cues are kept in start order, and only the latest cue started by a time is shown; d may be unset
 * for an open-ended cue.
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
  public boolean addCue(CuesWithTiming cue, long j) {
    boolean z = false;
    androidx.media3.common.util.Assertions.checkArgument(cue.startTimeUs != -9223372036854775807L);
    // The cue is active when b <= j and d is unset or after j.
    if (cue.startTimeUs <= j && (cue.endTimeUs == -9223372036854775807L || j < cue.endTimeUs)) {
      z = true;
    }
    ArrayList arrayList = cues;
    int size = arrayList.size() - 1;
    while (true) {
      if (size < 0) {
        break;
      } else if (cue.startTimeUs >= ((CuesWithTiming) arrayList.get(size)).startTimeUs) {
        arrayList.add(size + 1, cue);
        return z;
      } else {
        // If a cue after the insertion point has already started at j, it wins, so the new cue is
        // not active.
        if (((CuesWithTiming) arrayList.get(size)).startTimeUs <= j) {
          z = false;
        }
        size--;
      }
    }
    arrayList.add(0, cue);
    return z;
  }

  @Override
  public long getNextChangeTimeUs(long j) {
    ArrayList arrayList = cues;
    if (arrayList.isEmpty()) {
      return Long.MIN_VALUE;
    }
    if (j < ((CuesWithTiming) arrayList.get(0)).startTimeUs) {
      return ((CuesWithTiming) arrayList.get(0)).startTimeUs;
    }
    for (int i = 1; i < arrayList.size(); i++) {
      CuesWithTiming cue = (CuesWithTiming) arrayList.get(i);
      if (j < cue.startTimeUs) {
        long j2 = ((CuesWithTiming) arrayList.get(i - 1)).endTimeUs;
        long j3 = cue.startTimeUs;
        // The previous cue's end is used if it lies strictly between j and the next start; for
        // cues at 0 (end 3) and 10 at j=1 the result is 3.
        return (j2 == -9223372036854775807L || j2 <= j || j2 >= j3) ? j3 : j2;
      }
    }
    // After the last start only its end can change; an unset or passed end returns Long.MIN_VALUE.
    long j4 = ((CuesWithTiming) Iterables.getLast(arrayList)).endTimeUs;
    if (j4 == -9223372036854775807L || j >= j4) {
      j4 = Long.MIN_VALUE;
    }
    return j4;
  }

  @Override
  public ImmutableList getCuesAt(long j) {
    int iCountCuesStartedBy = countCuesStartedBy(j);
    if (iCountCuesStartedBy == 0) {
      return ImmutableList.of();
    }
    CuesWithTiming cue = (CuesWithTiming) cues.get(iCountCuesStartedBy - 1);
    long j2 = cue.endTimeUs;
    // When the last started cue has ended, nothing is shown, even if an earlier cue is still open.
    return (j2 == -9223372036854775807L || j < j2) ? cue.cues : ImmutableList.of();
  }

  @Override
  public void clear() {
    cues.clear();
  }

  @Override
  public long getPreviousChangeTimeUs(long j) {
    ArrayList arrayList = cues;
    if (!arrayList.isEmpty()) {
      if (j < ((CuesWithTiming) arrayList.get(0)).startTimeUs) {
        return -9223372036854775807L;
      }
      for (int i = 1; i < arrayList.size(); i++) {
        long j2 = ((CuesWithTiming) arrayList.get(i)).startTimeUs;
        // A j exactly at a start returns that start.
        if (j == j2) {
          return j2;
        }
        if (j < j2) {
          CuesWithTiming cue = (CuesWithTiming) arrayList.get(i - 1);
          long j3 = cue.endTimeUs;
          // The previous cue's end is used if already passed, otherwise its start.
          if (j3 == -9223372036854775807L || j3 > j) {
            j3 = cue.startTimeUs;
          }
          return j3;
        }
      }
      CuesWithTiming lastCue = (CuesWithTiming) Iterables.getLast(arrayList);
      long j4 = lastCue.endTimeUs;
      if (j4 == -9223372036854775807L || j < j4) {
        j4 = lastCue.startTimeUs;
      }
      return j4;
    }
    return -9223372036854775807L;
  }

  @Override
  public void discardBefore(long j) {
    // The last cue started by j is kept, as it may still be active at j.
    int count = countCuesStartedBy(j);
    if (count > 1) {
      cues.subList(0, count - 1).clear();
    }
  }

  /**
   * Counts the leading cues with start <= j; this relies on the list being in start order.
   */
  public int countCuesStartedBy(long j) {
    int i = 0;
    while (true) {
      ArrayList arrayList = cues;
      if (i >= arrayList.size()) {
        return cues.size();
      }
      if (j < ((CuesWithTiming) arrayList.get(i)).startTimeUs) {
        return i;
      }
      i++;
    }
  }
}
