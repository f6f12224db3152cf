/*
 * Resolves content references into ContentData and builds the time windows used for guide data.
 * fetchContentByRef switches on the ref type and reuses a passed ContentData when it already holds
 * the needed part. Otherwise it loads from the recording manager, EPG repository, on-demand API or
 * guide API, each result arriving as a Single. fetchContentWithSharedRef tries a shared ref first
 * and falls back to the plain ref, while fetchSharedRefDetails picks the guide API call and its
 * lineup arguments.
 */
package com.symerex.client.connect.core.util;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataMapper;
import com.symerex.client.connect.core.epg.Channel;
import com.symerex.client.connect.core.epg.EpgRange;
import com.symerex.client.connect.core.epg.EpgUtils;
import com.symerex.client.connect.core.ondemand.OnDemandApi;
import com.symerex.client.connect.core.recording.RecordingManager;
import com.symerex.client.connect.core.ui.alert.ErrorType;
import com.symerex.client.connect.core.ui.alert.SimpleException;
import com.symerex.client.rest.data.Recording;
import com.symerex.client.rest.data.sharedref.SharedRefDetailsResponse;
import com.symerex.client.util.StringUtils;
import com.symerex.client.util.TimeUtils;
import app.content2.CaseMapper;
import app.di2.AppComponent;
import app.lineup.LineupUtils;
import app.alerts.SharedDataMapper;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.Observable;
import app.content3.RecentsMapper;
import app.content3.ResponseMapper;
import session.SessionMapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public final class ContentRefUtils {
    /**
     * Creates a time window that spans the EPG range duration and ends at the rounded current time.
     */
    public static TimeWindow createTimeWindow(boolean includePast) {
        long duration = EpgRange.getInstance().duration;
        long now = TimeUtils.now();
        long startTime;
        if (includePast) {
            // The start is now, rounded by TimeUtils.roundToMinutes with 5, minus the duration, so
            // the window ends at that rounded time.
            startTime = TimeUtils.roundToMinutes(5, now) - duration;
        } else {
            long i = 100;
            // Otherwise now is floored to a multiple of 100 and the window ends one step later.
            // Now 12345 gives k 12300 and an end of 12400, and now 12300 also gives an end of
            // 12400.
            long k = now - (now % i);
            startTime = (k + i) - duration;
        }
        return new TimeWindow(startTime, duration);
    }

    public static long getPastDataDuration() {
        int days;
        try {
            // A missing catchup_config or past_data_days raises JSONException, and the method then
            // falls back to the EPG range duration.
            days = AppManager.dependencies.getAppConfig().getJsonObject("catchup_config").getInt("past_data_days");
        } catch (JSONException exception) {
            return EpgRange.getInstance().duration;
        }
        // Days become seconds at 86400 a day, so 7 days gives 604800.
        return days * 86400;
    }

    public static Observable<SharedRefDetailsResponse> fetchSharedRefDetails(String refId, String profileId, Boolean activityTag, boolean include_hpt) {
        Observable observable;
        // Both calls pass the same lineups; the V52 form adds two null arguments and the activity
        // tag.
        if (ClientUtils.isV52ApiSupported()) {
            // The lineup argument is the HPT lineup when include_hpt is set, else the
            // super-aggregated lineup if non-empty, else null. The BTE2 lineup is passed only when
            // it is non-empty.
            observable = ((AppComponent) AppManager.dependencyProvider.component).getGuideApi().getSharedRefDetails(profileId, refId, null, null, include_hpt ? LineupUtils.getHptLineup() : StringUtils.isNotEmpty(LineupUtils.getLineupIfSuperAggregated()) ? LineupUtils.getLineupIfSuperAggregated() : null, StringUtils.isNotEmpty(LineupUtils.getBte2LineupString()) ? LineupUtils.getBte2LineupString() : null, activityTag);
        } else {
            observable = ((AppComponent) AppManager.dependencyProvider.component).getGuideApi().getSharedRefDetails(profileId, refId, include_hpt ? LineupUtils.getHptLineup() : StringUtils.isNotEmpty(LineupUtils.getLineupIfSuperAggregated()) ? LineupUtils.getLineupIfSuperAggregated() : null, StringUtils.isNotEmpty(LineupUtils.getBte2LineupString()) ? LineupUtils.getBte2LineupString() : null);
        }
        return observable;
    }

    public static Single<ContentData> fetchContentByRef(String inventoryRef, String refType, ContentData contentData, boolean ignoreCache, Boolean activityTag) {
        // An empty ref or type fails as an error Single rather than as a thrown exception.
        if (StringUtils.isEmpty(inventoryRef) || StringUtils.isEmpty(refType)) {
            return Single.error(new IllegalArgumentException("Empty refId or refType"));
        }
        List relatedItems = null;
        // A ContentData of another ref type, compared ignoring case, is dropped, so no branch
        // reuses it.
        if (contentData != null && !refType.equalsIgnoreCase(contentData.refType)) {
            contentData = null;
        }
        if ("recording".equalsIgnoreCase(refType)) {
            // Only recordings known to RecordingManager resolve, and the result comes from the
            // state of the recording's program, not from the passed data.
            Recording recording = RecordingManager.getRecording(inventoryRef);
            if (recording != null) {
                return RecordingManager.loadProgramRecordingState(recording.program_id).map(new SharedDataMapper(23));
            }
            return Single.error(new SimpleException(ErrorType.RECORDING_NOT_FOUND_ERROR, "Failed to find recording with id = " + inventoryRef));
        } else if ("program".equalsIgnoreCase(refType)) {
            if (contentData == null || contentData.program == null) {
                // TBA ids carry their data in the id: "_tba_100_200_x" becomes parts 100, 200 and
                // x, passed on as two longs and an optional third text part. An id with only one
                // part throws IllegalArgumentException at call time. A non-numeric first or second
                // part throws NumberFormatException instead of giving an error Single.
                if (inventoryRef.startsWith("_tba_")) {
                    String substring;
                    if (!inventoryRef.startsWith("_tba_")) {
                        throw new IllegalArgumentException("Id is not a valid TBA id");
                    }
                    String[] splitId = inventoryRef.replace("_tba_", "").split("_");
                    if (splitId.length > 2) {
                        substring = splitId[2];
                    } else {
                        substring = "";
                    }
                    if (splitId.length <= 1) {
                        throw new IllegalArgumentException("Id is not a valid TBA id");
                    }
                    return Single.just(ContentDataMapper.fromProgram(EpgUtils.createTbaProgram(Long.valueOf(splitId[0]), Long.valueOf(splitId[1]), substring)));
                } else {
                    // Any other program id is loaded from the EPG repository, with errors handed
                    // to the ResultMapper for this id.
                    return ((AppComponent) AppManager.dependencyProvider.component).getEpgRepository().getProgram(inventoryRef).map(new SharedDataMapper(16)).onErrorResumeNext(new content.ResultMapper(inventoryRef, 6));
                }
            } else {
                return Single.just(contentData);
            }
        } else if ("vod".equalsIgnoreCase(refType)) {
            if (contentData == null || contentData.vod == null) {
                OnDemandApi onDemandApi = AppManager.dependencyProvider.getOnDemandApi();
                Observable observable;
                if (StringUtils.isEmpty(inventoryRef)) {
                    observable = Observable.error(new Throwable("Inventory ID is empty!"));
                } else {
                    ArrayList<String> inventoryIds = new ArrayList<>(1);
                    inventoryIds.add(inventoryRef);
                    if (StringUtils.isEmptyList(inventoryIds)) {
                        observable = Observable.error(new Throwable("Inventory ids list is empty!"));
                    } else {
                        String joinedIds = StringUtils.join(",", inventoryIds);
                        observable = onDemandApi.api.getOnDemand(joinedIds).flatMap((io.reactivex.rxjava3.functions.Function) new ResponseMapper(25)).map(new app.series.ResultMapper(10)).toList().toObservable().map(new content.ContentListMapper(15));
                    }
                }
                // singleOrError makes the Single fail if the stream ends empty or emits more than
                // once.
                return observable.map(new media.ResultMapper(6, inventoryRef, refType)).singleOrError();
            }
            return Single.just(contentData);
        } else if ("shared_ref".equalsIgnoreCase(refType)) {
            // A fetch happens when there is no data, no shared ref assets, or the data is a search
            // hit. A search hit's related items are kept and passed on to SessionMapper.
            if ((contentData == null || !StringUtils.hasContent(contentData.getSharedRefAssets())) || contentData.type == ContentData.Type.SHARED_REF_SEARCH_HIT) {
                if (contentData != null) {
                    relatedItems = contentData.getRelatedItems();
                }
                // ignoreCache fills the include_hpt slot of fetchSharedRefDetails, so it chooses
                // the HPT lineup.
                return fetchSharedRefDetails(inventoryRef, AppManager.dependencies.getProfileManager().getProfileId(), activityTag, ignoreCache).map(new CaseMapper(3, inventoryRef, refType)).map(new SessionMapper(relatedItems, 6)).singleOrError();
            }
            return Single.just(contentData);
        } else if ("channel".equalsIgnoreCase(refType)) {
            // Unlike the other branches, this one reuses channel data only when its id equals the
            // requested ref.
            if (contentData != null && contentData.id.equals(inventoryRef)) {
                return Single.just(contentData);
            }
            Channel channel = ((AppComponent) AppManager.dependencyProvider.component).getEpgRepository().getChannel(inventoryRef);
            if (channel != null) {
                return Single.just(ContentDataMapper.fromChannel(channel));
            }
            return Single.error(new IllegalArgumentException("No channel found for channel: " + inventoryRef));
        } else if ("series".equalsIgnoreCase(refType)) {
            // Series are always fetched; passed data is never reused.
            OnDemandApi onDemandApi = AppManager.dependencies.onDemandApiSupplier.get();
            return onDemandApi.requestSeries(inventoryRef).flatMap(new media.ResultMapper(2, onDemandApi, inventoryRef)).map(new series.ContentMapper(inventoryRef, 0)).singleOrError();
        } else {
            return Single.error(new IllegalArgumentException("Unsupported ref type = " + refType));
        }
    }

    public static Single<ContentData> fetchContentWithSharedRef(String inventoryRef, String refType, String sharedRefId, ContentData contentData, boolean ignoreCache) {
        // A missing sharedRefId, or a ref that is already a shared ref, goes straight to
        // fetchContentByRef.
        if (!StringUtils.isNotEmpty(sharedRefId) || "shared_ref".equalsIgnoreCase(refType)) {
            return fetchContentByRef(inventoryRef, refType, contentData, ignoreCache, null);
        }
        // The shared ref is tried first, and on error RecentsMapper gets the original ref, type
        // and data. A passed ContentData whose ref type is not shared_ref is dropped by
        // fetchContentByRef here.
        return fetchContentByRef(sharedRefId, "shared_ref", contentData, ignoreCache, null).onErrorResumeNext(new RecentsMapper(inventoryRef, refType, contentData, 2));
    }
}
