/*
 * Builds a Single that yields a thumbnail result for a playback session's channel content. When
 * there is channel content with a non-blank id, it wraps the core ThumbnailSource as the emitter
 * and maps its output through SharedDataMapper. Any error is turned into ResponseMapper's value
 * instead of failing.
 */
package app.media.session3;

import io.reactivex.rxjava3.core.Single;

import android.content.Context;

import app.alerts.SharedDataMapper;
import app.content3.ResponseMapper;
import app.playback.PlaybackSessionModel;

import com.symerex.client.connect.core.util.Result2;
import com.symerex.client.util.StringUtils;

import io.reactivex.rxjava3.internal.operators.single.SingleCreate;

public final class ThumbnailSource {
    /**
     * Emits Result2.Empty through Single.just when there is no channel content or its id is blank; no
     * thumbnail service is built in that case.
     */
    public static Single create(Context context, PlaybackSessionModel sessionModel) {
        if (sessionModel.channelContent == null || !StringUtils.isNotBlank(sessionModel.channelContent.id)) {
            return Single.just(Result2.Empty.INSTANCE);
        }
        String thumbId = sessionModel.channelContent.id;
        String layoutTemplateId = sessionModel.channelContent.imageFormat;
        // The grid's row and column counts come from integer resources.
        int thumbCount = context.getResources().getInteger(R.integer._thumbnail_row_count);
        int columnCount = context.getResources().getInteger(R.integer._thumbnail_column_count);
        com.symerex.client.connect.core.util.ThumbnailSource service =
                new com.symerex.client.connect.core.util.ThumbnailSource(context, thumbId, layoutTemplateId, thumbCount, columnCount);
        Single s = new SingleCreate<>(service).map(new SharedDataMapper(3));
        ResponseMapper fallback = new ResponseMapper(5);
        // Errors from the thumbnail service or the mapper become a value from fallback, so
        // subscribers get a success instead of onError.
        return new io.reactivex.rxjava3.internal.operators.single.SingleOnErrorReturn<>(s, fallback, null);
    }
}
