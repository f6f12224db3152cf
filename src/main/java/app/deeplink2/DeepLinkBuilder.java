/*
 * Builds the app's own link strings, each made of a base URL, a path read from a string resource,
 * an optional id and a query. getBaseUrl forms the base from a scheme string, "://" and a host
 * string, all read through the static appManager. Most builders choose between a FireTV path and a
 * default path with AppManager.isFireTV(). buildContentDetailsLink and buildContentLink pick a
 * builder from the ordinals of ContentData's enums. openContent and openWebView then launch these
 * links through openLink, which sends a VIEW intent limited to this app's package.
 */
package app.deeplink2;

import app.tiles.TileConfig;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import app.deeplink2.LinkCallbacks;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.SwitchingCallback;
import com.symerex.client.connect.core.aggregator.rest.Tile;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.connect.core.epg.EpgUtils;
import com.symerex.client.connect.core.featureflags.FeatureFlags;
import com.symerex.client.connect.core.log.AppLogger;
import com.symerex.client.connect.core.media.constants.MediaConstants;
import com.symerex.client.connect.core.recording.RecordingUtils;
import com.symerex.client.connect.core.ui.ContentLabels.NetworkLabelResolver;
import com.symerex.client.connect.core.util.ClientUtils;
import com.symerex.client.connect.mobile.login.CallbackDispatcher;
import com.symerex.client.rest.data.SeriesData;
import com.symerex.client.util.StringUtils;


import io.reactivex.rxjava3.schedulers.Schedulers;
import app.scheduler.AndroidSchedulers;
import android.content.Context;

// Builds the app's internal deep link URLs and opens content through them.
public final class DeepLinkBuilder {

    /**
     * This field must be assigned before any builder runs, because getBaseUrl reads through it on
     * every call and a null value throws NullPointerException.
     */
    public static AppManager appManager;

    /**
     * The id is appended without URL encoding, while pathSegment is encoded and added as one more
     * path segment only when non-empty.
     */
    public static String buildPageLink(String id, String pathSegment) {
        StringBuilder builder = new StringBuilder();
        String encodedSegment = "";
        builder.append(getBaseUrl());
        builder.append(id);
        if (StringUtils.isNotEmpty(pathSegment)) {
            encodedSegment = "/" + ClientUtils.urlEncode(pathSegment);
        }
        // With id "movies" and segment "abc", the result is base + "movies/abc?isDeepLink=false".
        // With an empty segment, it is base + "movies?isDeepLink=false".
        return builder.append(encodedSegment).append("?isDeepLink=false").toString();
    }

    /**
     * Works like buildPageLink without a segment, but can add preferredNetwork as a second query
     * parameter. The id stays unencoded.
     */
    public static String buildLinkWithPreferredNetwork(String id, String preferredNetwork) {
        StringBuilder builder = new StringBuilder();
        builder.append(getBaseUrl());
        builder.append(id);
        builder.append("?isDeepLink=false");
        if (StringUtils.isNotEmpty(preferredNetwork)) {
            builder.append('&');
            builder.append(buildNetworkQuery(preferredNetwork));
        }
        return builder.toString();
    }

    public static void openExternalUrl(Activity activity, String url) {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse(url));
        // The activity starts only when at least one activity resolves the VIEW intent. A URL that
        // nothing can handle is ignored instead of causing a failed start.
        if (activity.getPackageManager().queryIntentActivities(intent, 65536).size() > 0) {
            intent.addFlags(0x00080000);
            activity.startActivity(intent);
        }
    }

    /**
     * The result depends on contentData.type's ordinal, and for ordinals 3, 4, 8 and 9 also on
     * contentType's ordinal. useSharedRef holds only when a shared ref id exists and the content
     * is not opened as a recording. In those branches it makes the link use the shared ref instead
     * of the content's own id.
     */
    public static String buildContentDetailsLink(ContentData contentData, String preferredNetwork, boolean isRecording) {
        String contentId = contentData.id;
        String sharedRefId = contentData.getSharedRefId();
        String refType = contentData.refType;
        boolean useSharedRef = StringUtils.isNotEmpty(contentData.getSharedRefId()) && !isRecording;
        String screenConfig = "";
        // Cases follow the ordinals of ContentData.Type.
        switch (contentData.type.ordinal()) {
            case 0: {
                Tile tile = contentData.tile;
                if (tile != null) {
                    String sc = tile.getExtendedProperty("screen_configuration");
                    if (sc != null) {
                        // This strips only a trailing ".json", so "home.json" becomes "home" and
                        // "a.json.bak" stays as it is.
                        screenConfig = sc.replaceAll("\\.json$", "");
                    }
                }
                String id = contentData.id;
                String name = contentData.getNetworkTitle();
                StringBuilder builder = new StringBuilder();
                // The path comes from a fixed resource, and both the id and the network title are
                // encoded into the link.
                StringBuilder link = builder.append(getBaseUrl()).append(appManager.getString(2132018348)).append('/').append(ClientUtils.urlEncode(id)).append("?itemDisplayName=").append(ClientUtils.urlEncode(name)).append("&isDeepLink=false");
                if (StringUtils.isNotEmpty(screenConfig)) {
                    link.append("&screenConfiguration=").append(ClientUtils.urlEncode(screenConfig));
                }
                return link.toString();
            }
            case 2:
                // a channel plays in the phone's details page, which loads it by its ref type (ContentRefUtils "channel")
                return buildTypedPathLink(contentId, appManager.getString(com.symerex.client.connect.mobile.R.string.deep_link_path_channel));
            // Ordinal 10 returns an empty string, so callers get no usable link for this type.
            case 10:
                return "";
            case 3:
            case 4:
            case 8:
            case 9:
                // Cases follow the ordinals of ContentData.ContentType.
                switch (contentData.contentType.ordinal()) {
                    // When useSharedRef holds, the shared ref wins here. Otherwise refType,
                    // compared without regard to case, picks a program, vod, shared_ref or
                    // recording link. Any other refType, including null, throws
                    // IllegalArgumentException.
                    case 0: {
                        String network = resolvePreferredNetwork(contentData, preferredNetwork);
                        if (useSharedRef) {
                            return buildSharedRefLink(sharedRefId, network);
                        }
                        if ("program".equalsIgnoreCase(refType)) {
                            StringBuilder builder = new StringBuilder();
                            builder.append(getBaseUrl());
                            builder.append(appManager.getString(AppManager.isFireTV() ? 2132018417 : 2132018227));
                            builder.append('/');
                            builder.append(ClientUtils.urlEncode(contentId));
                            builder.append("?isDeepLink=false");
                            if (StringUtils.isNotEmpty(network)) {
                                builder.append('&');
                                builder.append(buildNetworkQuery(network));
                            }
                            return builder.toString();
                        } else if ("vod".equalsIgnoreCase(refType)) {
                            return buildVodLink(contentId);
                        } else {
                            if ("shared_ref".equalsIgnoreCase(refType)) {
                                return buildSharedRefLink(contentId, network);
                            }
                            if ("recording".equalsIgnoreCase(refType)) {
                                return buildRecordingLink(contentId);
                            }
                            throw new IllegalArgumentException("Unknown episode ref type: " + refType);
                        }
                    }
                    // Ordinal 1 goes through buildTypedLink, which falls back to its default
                    // resource for an unknown refType instead of throwing.
                    case 1: {
                        String network = resolvePreferredNetwork(contentData, preferredNetwork);
                        return useSharedRef ? buildTypedLink(sharedRefId, "shared_ref", network) : buildTypedLink(contentId, refType, network);
                    }
                    case 3:
                        return new StringBuilder().append(getBaseUrl()).append(appManager.getString(AppManager.isFireTV() ? 2132018416 : 2132018345)).append('/').append(ClientUtils.urlEncode(contentId)).append("?isDeepLink=false").toString();
                    case 4:
                        return new StringBuilder().append(getBaseUrl()).append(appManager.getString(AppManager.isFireTV() ? 2132018423 : 2132018347)).append('/').append(ClientUtils.urlEncode(contentId)).append("?isDeepLink=false").toString();
                    // ContentType ordinal 2 and any unlisted ordinal produce a VOD link.
                    default:
                        return buildVodLink(contentId);
                }
            case 5: {
                String network = resolvePreferredNetwork(contentData, preferredNetwork);
                StringBuilder builder = new StringBuilder();
                builder.append(getBaseUrl());
                builder.append(appManager.getString(AppManager.isFireTV() ? 2132018424 : 2132018235));
                builder.append('/');
                builder.append(ClientUtils.urlEncode(contentId));
                builder.append("?isDeepLink=false");
                if (StringUtils.isNotEmpty(network)) {
                    builder.append('&');
                    builder.append(buildNetworkQuery(network));
                }
                return builder.toString();
            }
            // For movies, ordinal 6 links to a recording when isRecording is set, and otherwise to
            // a page with the encoded content id as its segment. Other content links to its series
            // page when series data exists, or else to its recording. Both of these get the
            // isScheduledRecording query.
            case 6: {
                StringBuilder builder = new StringBuilder();
                if (ContentData.ContentType.MOVIE == contentData.contentType) {
                    if (isRecording) {
                        return buildTypedLink(contentId, "recording", null);
                    }
                    return buildPageLink(appManager.getString(2132018373), contentId);
                }
                SeriesData sd = contentData.series;
                if (sd != null) {
                    return builder.append(buildPageLink(appManager.getString(2132018398), sd.id)).append(buildScheduledRecordingQuery(contentData)).toString();
                }
                return builder.append(buildRecordingLink(contentData.id)).append(buildScheduledRecordingQuery(contentData)).toString();
            }
            // Ordinal 7 has the same series-or-recording logic as the non-movie part of ordinal 6.
            case 7: {
                StringBuilder builder = new StringBuilder();
                SeriesData sd = contentData.series;
                if (sd != null) {
                    return builder.append(buildPageLink(appManager.getString(2132018398), sd.id)).append(buildScheduledRecordingQuery(contentData)).toString();
                }
                return builder.append(buildRecordingLink(contentData.id)).append(buildScheduledRecordingQuery(contentData)).toString();
            }
            // The tile config is dereferenced without a check, so getTileConfig() must not return
            // null for this ordinal. The offer ids are joined with commas and then encoded as one
            // value.
            case 11: {
                TileConfig tc = contentData.getTileConfig();
                StringBuilder builder = new StringBuilder();
                builder.append(getBaseUrl());
                builder.append(appManager.getString(2132018351));
                builder.append("?itemDisplayName=");
                builder.append(ClientUtils.urlEncode(tc.name));
                builder.append("&id=");
                builder.append(ClientUtils.urlEncode(tc.refId));
                builder.append("&offer_ids=");
                builder.append(ClientUtils.urlEncode(StringUtils.join(",", tc.offerIds)));
                String offerScreenConfig = tc.screenConfiguration;
                if (StringUtils.isNotEmpty(offerScreenConfig)) {
                    builder.append("&screenConfiguration=");
                    builder.append(ClientUtils.urlEncode(offerScreenConfig));
                }
                return builder.toString();
            }
            // Type ordinal 1 and any ordinal not listed produce a VOD link.
            default:
                return buildVodLink(contentId);
        }
    }

    public static String buildHomeLink() {
        return new StringBuilder().append(getBaseUrl()).append(appManager.getString(AppManager.isFireTV() ? 2132018428 : 2132018365)).append("?isDeepLink=false").toString();
    }

    /**
     * preferredNetwork is optional. Type decides the title resource only off the isFireTV() branch,
     * and unknown or null types keep the default.
     */
    public static String buildTypedLink(String id, String type, String preferredNetwork) {
        // Matching here is exact and case-sensitive, unlike the equalsIgnoreCase checks in
        // buildContentDetailsLink. For example, "VOD" keeps the default resource.
        int titleId = 2132018231;
        if ("vod".equals(type)) {
            titleId = 2132018234;
        } else if ("shared_ref".equals(type)) {
            titleId = 2132018233;
        } else if ("recording".equals(type)) {
            titleId = 2132018232;
        }
        StringBuilder builder = new StringBuilder();
        builder.append(getBaseUrl());
        builder.append(appManager.getString(AppManager.isFireTV() ? 2132018420 : titleId));
        builder.append('/');
        builder.append(ClientUtils.urlEncode(id));
        builder.append("?isDeepLink=false");
        if (StringUtils.isNotEmpty(preferredNetwork)) {
            builder.append('&');
            builder.append(buildNetworkQuery(preferredNetwork));
        }
        return builder.toString();
    }

    public static String buildDefaultLink() {
        return getBaseUrl() + appManager.getString(2132018379) + "?isDeepLink=false";
    }

    /**
     * The path is inserted exactly as given and only the id is encoded. For example, path "p" and
     * id "42" give base + "p/42?isDeepLink=false".
     */
    public static String buildTypedPathLink(String id, String path) {
        return getBaseUrl() + path + "/" + ClientUtils.urlEncode(id) + "?isDeepLink=false";
    }

    /**
     * A non-empty argument wins over the resolver. Callers add the network query only when the
     * value returned here is non-empty.
     */
    public static String resolvePreferredNetwork(ContentData contentData, String preferredNetwork) {
        if (StringUtils.isNotEmpty(preferredNetwork)) {
            return preferredNetwork;
        }
        return NetworkLabelResolver.getPreferredNetwork(contentData, null);
    }

    /**
     * The network value is placed into the query encoded with ClientUtils.urlEncode.
     */
    public static String buildNetworkQuery(String network) {
        return "preferredNetwork=" + ClientUtils.urlEncode(network);
    }

    public static String buildMyContentLink() {
        // On FireTV this uses the same path resource as buildHomeLink, so the two links are
        // identical there.
        return new StringBuilder().append(getBaseUrl()).append(appManager.getString(AppManager.isFireTV() ? 2132018428 : 2132018392)).append("?isDeepLink=false").toString();
    }

    public static String buildRecordingLink(String id) {
        return new StringBuilder().append(getBaseUrl()).append(appManager.getString(AppManager.isFireTV() ? 2132018418 : 2132018228)).append('/').append(ClientUtils.urlEncode(id)).append("?isDeepLink=false").toString();
    }

    /**
     * Every built link starts with this value. openContent also matches external ids against it to
     * recognise the app's own links.
     */
    public static String getBaseUrl() {
        StringBuilder builder = new StringBuilder();
        builder.append(appManager.getString(2132018853));
        builder.append("://");
        builder.append(appManager.getString(2132017334));
        return builder.toString();
    }

    public static String buildLiveLink() {
        return new StringBuilder().append(getBaseUrl()).append(appManager.getString(AppManager.isFireTV() ? 2132018437 : 2132018397)).append("?isDeepLink=false").toString();
    }

    /**
     * The result starts with '&' and must follow a link that already has a query, for example
     * "...?isDeepLink=false&isScheduledRecording=true". Content from no recordings source (e.g. a details page) reads as another source.
     */
    public static String buildScheduledRecordingQuery(ContentData contentData) {
        boolean isScheduled;
        StringBuilder builder = new StringBuilder("&isScheduledRecording=");
        if (contentData.sourceType == ContentDataSource.Type.SCHEDULED_RECORDINGS) {
            isScheduled = true;
        } else if (contentData.sourceType == ContentDataSource.Type.RECENTLY_RECORDED) {
            isScheduled = false;
        } else {
            // For any other source, the content counts as scheduled when RecordingUtils returns a
            // non-empty active-recordings value for the series id.
            isScheduled = !StringUtils.isEmpty(RecordingUtils.getActiveRecordingsForSeries(contentData.getSeriesId()));
        }
        builder.append(isScheduled);
        return builder.toString();
    }

    public static String buildSharedRefLink(String sharedRefId, String preferredNetwork) {
        StringBuilder builder = new StringBuilder();
        builder.append(getBaseUrl());
        builder.append(appManager.getString(AppManager.isFireTV() ? 2132018419 : 2132018229));
        builder.append('/');
        builder.append(ClientUtils.urlEncode(sharedRefId));
        builder.append("?isDeepLink=false");
        if (StringUtils.isNotEmpty(preferredNetwork)) {
            builder.append('&');
            builder.append(buildNetworkQuery(preferredNetwork));
        }
        return builder.toString();
    }

    /**
     * Here the query follows the path directly and isDeepLink=false comes last. The result is
     * "?mediaType=<type>&isCatchup=true&id=<id>&seekPosition=<pos>&isDeepLink=false", with
     * isCatchup present only when isCatchup is set.
     */
    public static String buildPlaybackLink(MediaConstants.MEDIA_TYPE mediaType, String id, long seekPosition, boolean isCatchup) {
        StringBuilder builder = new StringBuilder();
        builder.append(getBaseUrl());
        builder.append(appManager.getString(2132018436));
        builder.append('?');

        if (mediaType != null) {
            builder.append("mediaType=");
            builder.append(ClientUtils.urlEncode(mediaType.toString()));
        }

        if (isCatchup) {
            builder.append("&isCatchup=true");
        }

        builder.append("&id=");
        builder.append(ClientUtils.urlEncode(id));
        builder.append("&seekPosition=");
        builder.append(ClientUtils.urlEncode(Long.toString(seekPosition)));
        builder.append("&isDeepLink=false");
        return builder.toString();
    }

    /**
     * Type ordinals map to fixed path resources. Ordinal 5 reuses the details link with no network
     * and not as a recording. Ordinals 0, 1, 7, 10 and 11, and any other unlisted ordinal, throw
     * IllegalArgumentException.
     */
    public static String buildContentLink(ContentData contentData) {
        switch (contentData.type.ordinal()) {
            case 2:
                return buildTypedPathLink(contentData.id, appManager.getString(2132018431));
            case 3:
                return buildTypedPathLink(contentData.id, appManager.getString(2132018432));
            case 4:
                return buildTypedPathLink(contentData.id, appManager.getString(2132018435));
            case 5:
                return buildContentDetailsLink(contentData, null, false);
            case 6:
                return buildTypedPathLink(contentData.id, appManager.getString(2132018433));
            case 7:
            default:
                throw new IllegalArgumentException("Unknown contentData type: " + contentData.type);
            case 8:
            case 9:
                return buildTypedPathLink(contentData.id, appManager.getString(2132018434));
        }
    }

    public static String buildHelpLink() {
        return getBaseUrl() + appManager.getString(2132018406) + "?isDeepLink=false";
    }

    public static String buildVodLink(String id) {
        return new StringBuilder().append(getBaseUrl()).append(appManager.getString(AppManager.isFireTV() ? 2132018425 : 2132018230)).append('/').append(ClientUtils.urlEncode(id)).append("?isDeepLink=false").toString();
    }

    public static String buildWebViewLink() {
        return getBaseUrl() + appManager.getString(2132018445) + "?isDeepLink=false";
    }

    public static void openContent(Activity activity, ContentData contentData, String preferredNetwork) {

        String detailsPath;
        // For external content, the id is treated as a URL. With the system-intent flag on, it
        // always goes to openExternalUrl. Otherwise, URLs starting with "http" open in the in-app
        // web view, URLs starting with the base URL open as in-app links, and anything else goes
        // external.
        if (ContentData.Type.EXTERNAL == contentData.type && StringUtils.isNotEmpty(contentData.id)) {
            String url = contentData.id;
            boolean useSystemIntent = FeatureFlags.INSTANCE.getLaunchSystemIntentForExternalLinks();
            if (useSystemIntent) {
                openExternalUrl(activity, url);
            } else if (url.toLowerCase().startsWith("http")) {
                Intent intent = new Intent();
                intent.putExtra("webViewUrl", url);
                intent.putExtra("webViewButtonActionVisibility", false);
                intent.putExtra("webViewControlVisibility", true);
                openLink(activity, buildWebViewLink(), null, intent);
            } else if (url.toLowerCase().startsWith(getBaseUrl())) {
                openLink(activity, url, null, null);
            } else {
                openExternalUrl(activity, url);
            }
        } else if (ContentData.Type.CHANNEL == contentData.type) {
            // Programs load on the IO scheduler and are delivered on the main thread, to
            // CallbackDispatcher on success and to LinkCallbacks on error.
            EpgUtils.loadProgramsForChannel(contentData.getChannelId()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new CallbackDispatcher(activity, 8), new LinkCallbacks(22));
        } else if (ContentData.Type.ACTION_BUTTON == contentData.type && contentData.getSubNavigation() != null) {
            // For action buttons with sub-navigation, the selection is only logged and no link is
            // opened.
            AppLogger.getInstance().log("a", "Sub-navigation Selected - " + contentData.getSubNavigation().name);
        } else {
            // Passing false for isRecording means content with a shared ref id always links
            // through that shared ref here.
            detailsPath = buildContentDetailsLink(contentData, preferredNetwork, false);
            AppLogger.getInstance().log("a", "Go to details path: {}", detailsPath);
            openLink(activity, detailsPath, null, null);
        }
    }

    public static void openWebView(Activity activity, String url, String title, boolean showUpNavigation) {
        // A null url opens nothing. Otherwise the title and the up-navigation choice travel as
        // extras, with the action button hidden and the controls shown.
        if (url != null) {
            Intent intent = new Intent();
            intent.putExtra("webViewUrl", url);
            intent.putExtra("webViewButtonActionVisibility", false);
            intent.putExtra("webViewControlVisibility", true);
            intent.putExtra("webViewTitleText", title);
            intent.putExtra("webViewShowUpNavigation", showUpNavigation);
            openLink(activity, buildWebViewLink(), null, intent);
        }
    }

    /**
     * Opens one of the app's own links (a deep link or the web view path) inside the app: a VIEW
     * intent for the link, limited to this package, with the given intent flags, carrying the
     * extras of extras when given.
     */
    public static void openLink(Context context, String link, int[] flags, Intent extras) {
        // The caller's intent is copied rather than changed. Action, data and package are set
        // afterwards, so they replace any values the copy carried.
        Intent intent = extras != null ? new Intent(extras) : new Intent();
        if (flags != null) {
            for (int flag : flags) {
                intent.addFlags(flag);
            }
        }
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(link));
        // Limiting the intent to this package makes the link resolve to the app's own activities,
        // even if another app handles the same scheme.
        intent.setPackage(context.getPackageName());
        context.startActivity(intent);
    }

    /** The playback link of a recent movie or episode on TV (the Watch Next row's intent uri): VOD, from the start. */
    public static String getTVPlaybackLink(ContentData contentData) {
        return buildPlaybackLink(MediaConstants.MEDIA_TYPE.VOD, contentData.id, 0, false);
    }
}
