/*
 * Gathers one-line static wrappers over Android media, locale, spliterator, list and future APIs.
 */
package app.dispatch2;

import android.media.ExifInterface;
import android.media.MediaCodec;
import android.os.LocaleList;

import com.google.android.gms.internal.common.zzac;
import com.symerex.client.connect.core.ItemFilter;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.concurrent.CompletableFuture;

public final class PlatformUtils {

    public static ExifInterface createExifInterface(FileDescriptor fileDescriptor)
            throws IOException {
        return new ExifInterface(fileDescriptor);
    }


    /**
     * Pattern encryption: encrypt this many blocks, then skip this many, repeating across the
     * encrypted data.
     */
    public static MediaCodec.CryptoInfo.Pattern createCryptoPattern(int blocksToEncrypt, int blocksToSkip) {
        return new MediaCodec.CryptoInfo.Pattern(blocksToEncrypt, blocksToSkip);
    }

    public static Locale getFirstLocale(LocaleList localeList) {
        // Takes index 0, the most preferred locale; an empty list gives null.
        return localeList.get(0);
    }


    public static Spliterator spliteratorOf(zzac iterable) {
        return Spliterators.spliterator(iterable, 1296);
    }


    public static void removeMatching(ArrayList arrayList, ItemFilter filter){
        // Removes in place every element the filter accepts, so ItemFilter must work as a
        // Predicate over the list's elements.
        arrayList.removeIf(filter);
    }

    public static void completeFuture(CompletableFuture future, Object object) {
        // complete has no effect if the future is already done, so the first completion wins.
        future.complete(object);
    }
}
