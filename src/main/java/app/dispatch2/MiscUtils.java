/*
 * Holds small static wrappers around platform and library calls, each a single delegation.
 */
package app.dispatch2;

import android.icu.util.TimeZone;
import android.os.LocaleList;

import java.util.Iterator;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.concurrent.CompletableFuture;

import retrofit2.HttpException;

public final class MiscUtils {

    public static TimeZone getUtcTimeZone() {
        return TimeZone.getTimeZone("UTC");
    }

    public static Spliterator spliteratorOfIterator(Iterator iterator) {
        // Unknown size and characteristics 0, so streams built on it get no sizing or ordering
        // hints.
        return Spliterators.spliteratorUnknownSize(iterator, 0);
    }

    public static void noOp() {
    }

    public static void failFuture(CompletableFuture future, HttpException httpException) {
        future.completeExceptionally(httpException);
    }

    public static boolean localeListEquals(Object localeList, LocaleList localeList2) {
        // Compares by calling equals on the second list, so a null second argument throws while a
        // null first one just yields false.
        return ((LocaleList)localeList2).equals(localeList);
    }

}
