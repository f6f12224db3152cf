package com.symerex.client.connect.core.log.event.media;

import com.symerex.client.connect.core.log.AppLogger;
import com.symerex.client.connect.core.log.RetaEvent;
import com.symerex.client.connect.core.log.event.EventPayload;
import com.symerex.client.connect.core.log.event.RetaEventEnum;
import com.symerex.client.connect.core.log.event.payload.MediaStats;
import com.symerex.client.util.StringUtils;

public class PlaybackEndedEvent extends RetaEvent {

    /**
     * For callers without a DAI playback session id; "NA" is the value the constructor's docs ask
     * for when it is unknown.
     */
    public static PlaybackEndedEvent withPcdQueryID(MediaStats mediaStats, String pcdQueryID) {
        return new PlaybackEndedEvent(mediaStats, "NA", pcdQueryID);
    }

    /**
     * @param hmmDaiPlaybackSessionId - pass in NA if actual value is unknown
     */
    public PlaybackEndedEvent(MediaStats mediaStats, String hmmDaiPlaybackSessionId, String pcdQueryID) {
        super("Playback Ended");
        EventPayload.Builder paybuilder = new EventPayload.Builder(RetaEventEnum.PLAYBACK_ENDED)
                .playbackBufferingInfo()
                .mediaContentInfo()
                .mediaStatsWithErrorInfo(mediaStats)
                .put("hmm_dai_playback_session_id", hmmDaiPlaybackSessionId)
                .garveTixInfo();
        // query_id is left out of the payload, not sent empty, when the id fails isNotEmpty.
        if(StringUtils.isNotEmpty(pcdQueryID))
            paybuilder.put("query_id", pcdQueryID);
        this.setRetaPayload(paybuilder::buildRetaPayload);
        // The builder chain, garveTixInfo() included, has already run above. Only
        // buildRetaPayload waits for the supplier, so this reset comes after that chain.
        AppLogger.getInstance().garveTixInfo.resetGarveTixInfoArray();
    }
}
