package app.subtitle.cues;

import androidx.media3.common.text.Cue;
import androidx.media3.extractor.text.CuesWithTiming;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Ordering;

import java.util.ArrayList;

/**
 * Keeps possibly overlapping cues sorted by start; start and duration must not be the unset marker.
 */
public final class SortedCueStore implements CueStore {

  public static final Ordering<CuesWithTiming> CUE_ORDER = Ordering.<Long>natural()
      .onResultOf((CuesWithTiming c) -> c.startTimeUs)
      .compound(Ordering.<Long>natural().reverse().onResultOf((CuesWithTiming c) -> c.durationUs));

  public final ArrayList cues = new ArrayList();

  @Override
  public boolean addCue(CuesWithTiming cue, long timeUs) {
    boolean isActive = true;
    androidx.media3.common.util.Assertions.checkArgument(cue.startTimeUs != -9223372036854775807L);
    androidx.media3.common.util.Assertions.checkArgument(cue.durationUs != -9223372036854775807L);
    // The result is true only if the cue is active at timeUs, that is start <= timeUs < end.
    if (cue.startTimeUs > timeUs || timeUs >= cue.endTimeUs) {
      isActive = false;
    }
    ArrayList arrayList = cues;
    // The cue goes after the last cue starting no later than it, so equal starts keep their
    // insertion order.
    for (int i = arrayList.size() - 1; i >= 0; i--) {
      if (cue.startTimeUs >= ((CuesWithTiming) arrayList.get(i)).startTimeUs) {
        arrayList.add(i + 1, cue);
        return isActive;
      }
    }
    arrayList.add(0, cue);
    return isActive;
  }

  @Override
  public long getNextChangeTimeUs(long timeUs) {
    // The first start after timeUs ends the scan, and the ends of cues active at timeUs are
    // minimised; for [0,5) and [2,4) at timeUs=3 the result is 4.
    long nextChangeUs = -9223372036854775807L;
    for (int i = 0; i < cues.size(); i++) {
      long startUs = ((CuesWithTiming) cues.get(i)).startTimeUs;
      long endUs = ((CuesWithTiming) cues.get(i)).endTimeUs;
      if (timeUs < startUs) {
        if (nextChangeUs == -9223372036854775807L) {
          nextChangeUs = startUs;
        } else {
          nextChangeUs = Math.min(nextChangeUs, startUs);
        }
        break;
      } else if (timeUs < endUs) {
        if (nextChangeUs == -9223372036854775807L) {
          nextChangeUs = endUs;
        } else {
          nextChangeUs = Math.min(nextChangeUs, endUs);
        }
      }
    }
    // When no change lies ahead, this returns Long.MIN_VALUE rather than the unset marker.
    return nextChangeUs == -9223372036854775807L ? Long.MIN_VALUE : nextChangeUs;
  }

  @Override
  public ImmutableList<Cue> getCuesAt(long timeUs) {
    ArrayList arrayList = cues;
    if (!arrayList.isEmpty() && timeUs >= ((CuesWithTiming) cues.get(0)).startTimeUs) {
      ArrayList activeCues = new ArrayList();
      for (int i = 0; i < cues.size(); i++) {
        CuesWithTiming cue = (CuesWithTiming) cues.get(i);
        if (timeUs >= cue.startTimeUs && timeUs < cue.endTimeUs) {
          activeCues.add(cue);
        }
        if (timeUs < cue.startTimeUs) {
          break;
        }
      }
      // Active cues are reordered by CUE_ORDER before their contents are flattened.
      ImmutableList<CuesWithTiming> sorted = ImmutableList.sortedCopyOf(CUE_ORDER, activeCues);
      ImmutableList.Builder<Cue> builder = ImmutableList.builder();
      for (int i = 0; i < sorted.size(); i++) {
        builder.addAll(((CuesWithTiming) sorted.get(i)).cues);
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
  public long getPreviousChangeTimeUs(long timeUs) {
    ArrayList arrayList = cues;
    // Returns the largest start or end not after timeUs; for [0,5) and [2,4) at timeUs=4 the result
    // is 4.
    if (!arrayList.isEmpty() && timeUs >= ((CuesWithTiming) cues.get(0)).startTimeUs) {
      long previousChangeUs = ((CuesWithTiming) cues.get(0)).startTimeUs;
      for (int i = 0; i < cues.size(); i++) {
        long startUs = ((CuesWithTiming) cues.get(i)).startTimeUs;
        long endUs = ((CuesWithTiming) cues.get(i)).endTimeUs;
        if (endUs <= timeUs) {
          previousChangeUs = Math.max(previousChangeUs, endUs);
        } else if (startUs <= timeUs) {
          previousChangeUs = Math.max(previousChangeUs, startUs);
        } else {
          return previousChangeUs;
        }
      }
      return previousChangeUs;
    }
    return -9223372036854775807L;
  }

  @Override
  public void discardBefore(long timeUs) {
    for (int i = 0; i < cues.size(); i++) {
      long startUs = ((CuesWithTiming) cues.get(i)).startTimeUs;
      // Removes cues whose end is before timeUs; the scan stops at the first cue starting after
      // timeUs.
      if (timeUs <= startUs || timeUs <= ((CuesWithTiming) cues.get(i)).endTimeUs) {
        if (timeUs < startUs) {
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
