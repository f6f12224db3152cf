/*
 * Serves as one RxJava Function whose behaviour is picked by kind, with first, second and third
 * holding kind-specific inputs captured at construction. Kind 0 handles an error by writing a list
 * of recents items into the cache of a RecentsRepositoryImpl under its current user, and yields
 * false. Kind 1 turns a list of RecentsItem entries into an Observable of their ContentData,
 * looked up by ref id, narrowing series media to the entry's OTT provider and keeping only content
 * that passes the playability check. Any other kind looks content up by reference through
 * ContentRefUtils.
 */
package app.content3;

import io.reactivex.rxjava3.functions.Function;

import io.reactivex.rxjava3.core.Observable;
import app.dispatch2.PlatformUtils;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.ProviderPredicate;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.SingleFilterDataSource;
import com.symerex.client.connect.core.media.MediaPlaybackHelper;
import com.symerex.client.connect.core.ott.OTTDeeplinkHandler;
import com.symerex.client.connect.core.util.ClientUtils;
import com.symerex.client.connect.core.util.ContentRefUtils;
import com.symerex.client.rest.data.MediaData;
import com.symerex.client.rest.data.RecentsListItem;
import com.symerex.client.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;

public final class RecentsMapper implements Function {

    /**
     * Selects the branch of apply: 0, 1, or any other value for the default branch.
     */
    public final int kind;

    /**
     * Kind 0: the RecentsRepositoryImpl; kind 1: the SingleFilterDataSource; other kinds: the
     * first ref string for fetchContentByRef.
     */
    public final Object first;

    /**
     * Kind 0: the RecentsListItem list written to the cache; kind 1: the RecentsItem list to map;
     * other kinds: the second string argument.
     */
    public final Object second;

    /**
     * Kind 0: a RecentsListItem list indexed by ref_id; kind 1: a HashMap from ref_id to
     * ContentData; other kinds: a ContentData.
     */
    public final Object third;

    public RecentsMapper(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final Object apply(Object obj) {
        switch (this.kind) {
            case 0:
                Throwable error = (Throwable) obj;
                RecentsRepositoryImpl RecentsRepositoryImpl = (RecentsRepositoryImpl) this.first;
                ArrayList arrayList = (ArrayList) this.second;
                // Nothing is written unless hasItems holds for the list, but false is returned in
                // both cases.
                if (StringUtils.hasItems(arrayList)) {
                    HashMap hashMap = new HashMap<>();
                    Iterator it = ((ArrayList) this.third).iterator();
                    while (it.hasNext()) {
                        RecentsListItem item = (RecentsListItem) it.next();
                        hashMap.put(item.ref_id, item);
                    }
                    Iterator it2 = arrayList.iterator();
                    while (it2.hasNext()) {
                        RecentsListItem recentsListItem = (RecentsListItem) it2.next();
                        String userId = RecentsRepositoryImpl.userId;
                        RecentsItem recentsItem = new RecentsItem(recentsListItem);
                        // Each item gets a fresh wrapper, so its updated flag starts false, and it
                        // is stored under the user id read from the repository now, not when the
                        // mapper was built.
                        RecentsRepositoryImpl.cache.putRecent(userId, recentsItem);
                    }
                }
                // This value is emitted in place of the error that arrived.
                return Boolean.FALSE;

            case 1:
                List results = (List) obj;
                SingleFilterDataSource dataSource = (SingleFilterDataSource) this.first;
                List list = (List) this.second;
                HashMap contentByRefId = (HashMap) this.third;
                ArrayList contents = new ArrayList<ContentData>();
                // Keyed by object identity so each series object keeps its media list as first
                // seen; when two entries share one series object, the second filters that original
                // list, not the list already narrowed for the first entry's provider.
                IdentityHashMap<Object, List<MediaData>> originalMedia = new IdentityHashMap<>();
                for (Object recentsItem : list) {
                    String refId = ((RecentsItem) recentsItem).item.ref_id;
                    ContentData cachedContent = (ContentData) contentByRefId.get(refId);
                    if (cachedContent != null) {
                        // The enum name is lower-cased with the root locale, so SERIES matches
                        // "series" whatever the device locale; a null type skips the media
                        // filtering.
                        String contentType = cachedContent.type != null ? cachedContent.type.name().toLowerCase(java.util.Locale.ROOT) : null;
                        if (contentType != null && contentType.equals("series")) {
                            String ottProvider = ((RecentsItem) recentsItem).item.ottProvider;
                            OTTDeeplinkHandler ottDeeplinkHandler = AppManager.dependencies.getOttDeeplinkHandler();
                            if (cachedContent.series != null && !originalMedia.containsKey(cachedContent.series)) {
                                originalMedia.put(cachedContent.series, cachedContent.series.media);
                            }
                            List<MediaData> media = cachedContent.series != null ? originalMedia.get(cachedContent.series) : null;
                            if (media != null) {
                                ArrayList<MediaData> providerMedia = new ArrayList<>();
                                Iterator it3 = media.iterator();
                                while (it3.hasNext()) {
                                    MediaData mediaData = (MediaData) it3.next();
                                    // A media entry is kept only when its media_class equals the
                                    // deeplink value the handler gives for this entry's provider;
                                    // e.g. of three media with one matching, providerMedia holds
                                    // one.
                                    if (mediaData.media_class.equals(ottDeeplinkHandler.getDeeplinkForProvider(ottProvider))) {
                                        providerMedia.add(mediaData);
                                    }
                                }
                                PlatformUtils.removeMatching(providerMedia, new ProviderPredicate(ottProvider));
                                // Overwrites the media of the series object in place, so the
                                // ContentData emitted below, and any other holder of that object,
                                // sees only this provider's media.
                                cachedContent.series.media = providerMedia;
                            }
                        }
                    }
                    // Content is kept when the data source has requireActive set, when the user is
                    // not out of home, or when MediaPlaybackHelper reports it playable; entries
                    // with no cached content are dropped.
                    if (cachedContent != null && (dataSource.requireActive || !ClientUtils.isUserOutOfHome() || MediaPlaybackHelper.isContentPlayable(cachedContent))) {
                        contents.add(cachedContent);
                    }
                }
                // Emits the kept contents in the order of the RecentsItem list.
                return Observable.fromIterable(contents);

            default:
                Throwable error2 = (Throwable) obj;
                // Returns the result of fetchContentByRef for the two held strings and
                // ContentData, with false and null, in place of the incoming error.
                return ContentRefUtils.fetchContentByRef((String) this.first, (String) this.second, (ContentData) this.third, false, null);
        }
    }
}
