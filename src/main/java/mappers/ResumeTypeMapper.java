package mappers;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.media.data.ResumableContent;
import com.symerex.client.rest.data.ProgramData;
import com.symerex.client.util.TimeUtils;

import io.reactivex.rxjava3.functions.Function;

/**
 * Turns the blackout status of {@code content} into how its playback resumes. A blacked-out
 * content is BLACKOUT and not resumable. Otherwise its program's airing decides: ended is CATCHUP,
 * airing now is LIVE (STARTOVER when a position into the program is given), not yet started or no
 * program is OTHER; all but OTHER resume. A negative start, end or position means "not given": the
 * program's own times are used, and no position.
 */
public final class ResumeTypeMapper implements Function<Boolean, ResumableContent> {

    private final ContentData content;
    private final int positionSec;
    private final long startSec;
    private final long endSec;

    public ResumeTypeMapper(ContentData content, int positionSec, long startSec, long endSec) {
        this.content = content;
        this.positionSec = positionSec;
        this.startSec = startSec;
        this.endSec = endSec;
    }

    @Override
    public ResumableContent apply(Boolean blackedOut) {
        if (Boolean.TRUE.equals(blackedOut)) {
            return new ResumableContent(ResumableContent.Type.BLACKOUT, false);
        }
        ProgramData program = content.program;
        if (program == null && (startSec < 0 || endSec < 0)) {
            return new ResumableContent(ResumableContent.Type.OTHER, false);
        }
        long start = startSec >= 0 ? startSec : program.start_time;
        long end = endSec >= 0 ? endSec : program.end_time;
        long now = TimeUtils.now();
        if (now >= end) {
            return new ResumableContent(ResumableContent.Type.CATCHUP, true);
        }
        if (now >= start) {
            return new ResumableContent(positionSec > 0 ? ResumableContent.Type.STARTOVER : ResumableContent.Type.LIVE, true);
        }
        return new ResumableContent(ResumableContent.Type.OTHER, false);
    }
}
