package app.subtitle.cues;

import androidx.media3.common.text.Cue;
import androidx.media3.extractor.text.CuesWithTiming;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Ordering;

import java.util.ArrayList;

/**
 * Keeps possibly overlapping cues sorted by start b; b and c must not be the unset marker.
 */
public final class SortedCueStore implements CueStore {

  public static final Ordering<CuesWithTiming> CUE_ORDER = Ordering.<Long>natural()
      .onResultOf((CuesWithTiming c) -> c.startTimeUs)
      .compound(Ordering.<Long>natural().reverse().onResultOf((CuesWithTiming c) -> c.durationUs));

  public final ArrayList cues = new ArrayList();

  @Override
  public boolean addCue(CuesWithTiming cue, long j) {
    boolean z = true;
    androidx.media3.common.util.Assertions.checkArgument(cue.startTimeUs != -9223372036854775807L);
    androidx.media3.common.util.Assertions.checkArgument(cue.durationUs != -9223372036854775807L);
    // The result is true only if the cue is active at j, that is b <= j < d.
    if (cue.startTimeUs > j || j >= cue.endTimeUs) {
      z = false;
    }
    ArrayList arrayList = cues;
    // The cue goes after the last cue with start <= b, so equal starts keep their insertion order.
    for (int i = arrayList.size() - 1; i >= 0; i--) {
      if (cue.startTimeUs >= ((CuesWithTiming) arrayList.get(i)).startTimeUs) {
        arrayList.add(i + 1, cue);
        return z;
      }
    }
    arrayList.add(0, cue);
    return z;
  }

  @Override
  public long getNextChangeTimeUs(long j) {
    // The first start after j ends the scan, and the ends of cues active at j are minimised; for
    // [0,5) and [2,4) at j=3 the result is 4.
    long j2 = -9223372036854775807L;
    for (int i = 0; i < cues.size(); i++) {
      long j3 = ((CuesWithTiming) cues.get(i)).startTimeUs;
      long j4 = ((CuesWithTiming) cues.get(i)).endTimeUs;
      if (j < j3) {
        if (j2 == -9223372036854775807L) {
          j2 = j3;
        } else {
          j2 = Math.min(j2, j3);
        }
        break;
      } else if (j < j4) {
        if (j2 == -9223372036854775807L) {
          j2 = j4;
        } else {
          j2 = Math.min(j2, j4);
        }
      }
    }
    // When no change lies ahead, this returns Long.MIN_VALUE rather than the unset marker.
    return j2 == -9223372036854775807L ? Long.MIN_VALUE : j2;
  }

  @Override
  public ImmutableList<Cue> getCuesAt(long j) {
    ArrayList arrayList = cues;
    if (!arrayList.isEmpty() && j >= ((CuesWithTiming) cues.get(0)).startTimeUs) {
      ArrayList arrayList2 = new ArrayList();
      for (int i = 0; i < cues.size(); i++) {
        CuesWithTiming cue = (CuesWithTiming) cues.get(i);
        if (j >= cue.startTimeUs && j < cue.endTimeUs) {
          arrayList2.add(cue);
        }
        if (j < cue.startTimeUs) {
          break;
        }
      }
      // Active cues are reordered by CUE_ORDER before their contents a are flattened.
      ImmutableList<CuesWithTiming> sorted = ImmutableList.sortedCopyOf(CUE_ORDER, arrayList2);
      ImmutableList.Builder<Cue> builder = ImmutableList.builder();
      for (int i2 = 0; i2 < sorted.size(); i2++) {
        builder.addAll(((CuesWithTiming) sorted.get(i2)).cues);
      }
      return builder.build();
    }
    return ImmutableList.of();
  }

  @Override
  public void clear() {
    cues.clear();
  }

  @Override
  public long getPreviousChangeTimeUs(long j) {
    ArrayList arrayList = cues;
    // Returns the largest start or end not after j; for [0,5) and [2,4) at j=4 the result is 4.
    if (!arrayList.isEmpty() && j >= ((CuesWithTiming) cues.get(0)).startTimeUs) {
      long j3 = ((CuesWithTiming) cues.get(0)).startTimeUs;
      for (int i = 0; i < cues.size(); i++) {
        long j4 = ((CuesWithTiming) cues.get(i)).startTimeUs;
        long j5 = ((CuesWithTiming) cues.get(i)).endTimeUs;
        if (j5 <= j) {
          j3 = Math.max(j3, j5);
        } else if (j4 <= j) {
          j3 = Math.max(j3, j4);
        } else {
          return j3;
        }
      }
      return j3;
    }
    return -9223372036854775807L;
  }

  @Override
  public void discardBefore(long j) {
    for (int i = 0; i < cues.size(); i++) {
      long j2 = ((CuesWithTiming) cues.get(i)).startTimeUs;
      // Removes cues whose end is before j; the scan stops at the first cue starting after j.
      if (j <= j2 || j <= ((CuesWithTiming) cues.get(i)).endTimeUs) {
        if (j < j2) {
          return;
        }
      } else {
        cues.remove(i);
        // Stepping back keeps the index on the element that shifted into the removed slot.
        i--;
      }
    }
  }
}
