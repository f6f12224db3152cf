package app.lookup;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataMapper;
import com.symerex.client.rest.data.ProgramData;

import io.reactivex.rxjava3.functions.Function;

/**
 * Maps a program looked up in the guide to its program content. Kind 16 is the live session
 * lookup's step (PlaybackSessionProvider): the program now airing on a channel, or the program a
 * catch-up request names, becomes the session's program content.
 */
public final class RowMapper implements Function<ProgramData, ContentData> {
    public final int kind;

    public RowMapper(int kind) {
        this.kind = kind;
    }

    @Override
    public ContentData apply(ProgramData program) {
        if (kind != 16) {
            throw new IllegalStateException("RowMapper kind " + kind + " maps nothing");
        }
        return ContentDataMapper.fromProgram(program);
    }
}
