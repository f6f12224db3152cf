package app.subtitle.cues;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.z_2;

import java.util.ArrayList;

/**
 * Keeps possibly overlapping cues sorted by start b; b and c must not be the unset marker.
 */
public final class SortedCueStore implements CueStore {

  public static final z_2<u1.c_2> CUE_ORDER = z_2.c().d(new E7.a_2(21)).a(z_2.c().e().d(new A0.y_2(18)));

  public final ArrayList cues = new ArrayList();

  @Override
  public boolean addCue(u1.c_2 cue, long j) {
    boolean z = true;
    A0.a_2.b(cue.b != -9223372036854775807L);
    A0.a_2.b(cue.c != -9223372036854775807L);
    // The result is true only if the cue is active at j, that is b <= j < d.
    if (cue.b > j || j >= cue.d) {
      z = false;
    }
    ArrayList arrayList = cues;
    // The cue goes after the last cue with start <= b, so equal starts keep their insertion order.
    for (int i = arrayList.size() - 1; i >= 0; i--) {
      if (cue.b >= ((u1.c_2) arrayList.get(i)).b) {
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
      long j3 = ((u1.c_2) cues.get(i)).b;
      long j4 = ((u1.c_2) cues.get(i)).d;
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
  public ImmutableList<z0.a_2> getCuesAt(long j) {
    ArrayList arrayList = cues;
    if (!arrayList.isEmpty() && j >= ((u1.c_2) cues.get(0)).b) {
      ArrayList arrayList2 = new ArrayList();
      for (int i = 0; i < cues.size(); i++) {
        u1.c_2 cue = (u1.c_2) cues.get(i);
        if (j >= cue.b && j < cue.d) {
          arrayList2.add(cue);
        }
        if (j < cue.b) {
          break;
        }
      }
      // Active cues are reordered by CUE_ORDER before their contents a are flattened.
      ImmutableList<u1.c_2> sorted = ImmutableList.s(CUE_ORDER, arrayList2);
      ImmutableList.a_2 builder = ImmutableList.k();
      for (int i2 = 0; i2 < sorted.size(); i2++) {
        builder.e(((u1.c_2) sorted.get(i2)).a);
      }
      return builder.g();
    }
    return ImmutableList.o();
  }

  @Override
  public void clear() {
    cues.clear();
  }

  @Override
  public long getPreviousChangeTimeUs(long j) {
    ArrayList arrayList = cues;
    // Returns the largest start or end not after j; for [0,5) and [2,4) at j=4 the result is 4.
    if (!arrayList.isEmpty() && j >= ((u1.c_2) cues.get(0)).b) {
      long j3 = ((u1.c_2) cues.get(0)).b;
      for (int i = 0; i < cues.size(); i++) {
        long j4 = ((u1.c_2) cues.get(i)).b;
        long j5 = ((u1.c_2) cues.get(i)).d;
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
      long j2 = ((u1.c_2) cues.get(i)).b;
      // Removes cues whose end is before j; the scan stops at the first cue starting after j.
      if (j <= j2 || j <= ((u1.c_2) cues.get(i)).d) {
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
