package app.streamsession;

import app.epg.programs.ProgramGuideLoader;
import app.epg.programs.TimeWindow;

import com.symerex.client.connect.core.datasources.ContentData;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Function;

import java.util.ArrayList;
import java.util.List;

/**
 * Search mappers, chosen by kind. Kind 8 (ProgramGuideLoader.WindowLoader): fills the windows of a
 * time slice with the programs that the loader's search source finds for it; a program goes to
 * the window it starts in (one that started before the slice, to the first window), and only the
 * windows that got programs are emitted, earliest first.
 */
@SuppressWarnings("rawtypes")
public final class SessionSearchMapper implements Function {

    public final Object target;
    public final int kind;

    public SessionSearchMapper(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object apply(Object input) {
        switch (kind) {
            case 8: {
                ProgramGuideLoader.WindowLoader windowLoader = (ProgramGuideLoader.WindowLoader) target;
                final List<TimeWindow> windows = (List<TimeWindow>) input;
                if (windows.isEmpty()) {
                    return Observable.empty();
                }
                ProgramGuideLoader.SearchSource search = windowLoader.source;
                return ((com.symerex.client.connect.core.datasources.ContentDataSource<Object>) search.source)
                        .query(search.request)
                        .toList()
                        .flatMapObservable(programs -> {
                            long first = windows.get(0).start;
                            for (ContentData program : programs) {
                                long startTime = program.program != null ? program.program.start_time : first;
                                int index = (int) Math.max(0L, (startTime - first) / 1800L);
                                if (index < windows.size()) {
                                    windows.get(index).programs.add(program);
                                }
                            }
                            ArrayList<TimeWindow> filled = new ArrayList<>();
                            for (TimeWindow window : windows) {
                                if (!window.programs.isEmpty()) {
                                    filled.add(window);
                                }
                            }
                            return Observable.fromIterable(filled);
                        });
            }
            default:
                throw new IllegalStateException("No search mapper of kind " + kind);
        }
    }
}
