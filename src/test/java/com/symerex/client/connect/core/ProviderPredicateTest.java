/*
 * Checks that PlatformUtils.removeMatching with a ProviderPredicate for one provider id leaves
 * only the media of that provider in the list.
 */
package com.symerex.client.connect.core;

import static org.junit.Assert.assertEquals;

import app.dispatch2.PlatformUtils;

import com.symerex.client.rest.data.MediaData;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

/** A recent series keeps only the media of the provider it was watched on (RecentsMapper). */
public class ProviderPredicateTest {

    private static MediaData media(String providerId) {
        MediaData media = new MediaData();
        media.providerId = providerId;
        return media;
    }

    @Test
    public void narrowsMediaToOneProvider() {
        MediaData first = media("hbo");
        MediaData other = media("netflix");
        MediaData second = media("hbo");
        // A media item with no provider id must not count as the given provider.
        MediaData unknown = media(null);
        ArrayList<MediaData> list = new ArrayList<>(Arrays.asList(first, other, second, unknown));

        PlatformUtils.removeMatching(list, new ProviderPredicate("hbo"));

        // Only the two items with the given id remain, in their original order; both the other id
        // and the null id are removed.
        assertEquals(Arrays.asList(first, second), list);
    }
}
