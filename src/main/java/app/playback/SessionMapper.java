/*
 * Step functions for the session fetch chains, chosen by kind: kind 0 turns a loaded program into
 * a fetch of its channel, and any other kind takes a built PlaybackSessionModel and, for an
 * episode or segment, fetches its series before emitting the model.
 */
package app.playback;

import app.content3.ResponseMapper2;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.functions.Function;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.util.ContentRefUtils;

public final class SessionMapper implements Function {
    public final int kind;
    public final PlaybackSessionProvider owner;

    public SessionMapper(PlaybackSessionProvider sessionProvider, int i) {
        this.kind = i;
        this.owner = sessionProvider;
    }
    @Override
    public final Object apply(Object obj) {
        switch (this.kind) {
            case 0:
                ContentData contentData = (ContentData) obj;
                PlaybackSessionProvider playbackSessionProvider = this.owner;
                playbackSessionProvider.getClass();
                // Needs the program to be set; returns an Observable because the catch-up chain
                // calls it inside flatMap.
                return ContentRefUtils.fetchContentByRef(contentData.program.channel_id, "channel", null, false, null).toObservable();
            default:
                PlaybackSessionModel playbackSessionModel = (PlaybackSessionModel) obj;
                this.owner.getClass();
                ContentData channelContent = playbackSessionModel.channelContent;
                // channelContent must be set; other content types skip the fetch and pass the
                // model on unchanged through Single.just.
                return ContentData.ContentType.EPISODE == channelContent.contentType || ContentData.ContentType.SEGMENT == channelContent.contentType ? ContentRefUtils.fetchContentByRef(channelContent.seriesId, "series", null, false, null).map(new ResponseMapper2(playbackSessionModel, 2)) : Single.just(playbackSessionModel);
        }
    }
}
