/*
 * Builds the "Playback Started" event. The builder chain runs during construction, adding media
 * content, stats, DAI details, the session id and a service name that defaults to "NA"; only the
 * final buildRetaPayload call waits for the stored supplier to run.
 */
package com.symerex.client.connect.core.log.event.media;

import com.symerex.client.connect.core.log.RetaEvent;
import com.symerex.client.connect.core.log.event.EventPayload;
import com.symerex.client.connect.core.log.event.RetaEventEnum;
import com.symerex.client.util.StringUtils;

public class PlaybackStartedEvent extends RetaEvent {

    public PlaybackStartedEvent(String hmmDaiPlaybackSessionId, String pcdQueryID) {
        this(hmmDaiPlaybackSessionId, pcdQueryID, "NA");
    }

    public PlaybackStartedEvent(String hmmDaiPlaybackSessionId, String pcdQueryID, String serviceName) {
        super("Playback Started");

        final EventPayload.Builder paybuilder = new EventPayload.Builder(RetaEventEnum.PLAYBACK_STARTED)
                .mediaContentInfo()
                .mediaStats()
                .hmmDaiInfo()
                .put("hmm_dai_playback_session_id", hmmDaiPlaybackSessionId)
                .put("service_name", serviceName);

        // An empty query id leaves the query_id key out of the payload entirely.
        if(StringUtils.isNotEmpty(pcdQueryID)) {
            paybuilder.put("query_id", pcdQueryID);
        }

        this.setRetaPayload(paybuilder::buildRetaPayload);
    }
}
