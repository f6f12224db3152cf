package app.media;

import app.epg.programs.ProgramGuideLoader;
import app.epg.programs.TimeWindow;

import com.symerex.client.connect.core.epg.EpgStateHolder;
import com.symerex.client.connect.core.epg.LiveFilter;
import com.symerex.client.connect.core.ondemand.SearchRequest;
import com.symerex.client.util.StringUtils;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Supplier;

import java.util.ArrayList;

/**
 * Deferred loads, chosen by kind. Kind 5 (ProgramGuideLoader.WindowLoader): the next time slice of
 * the filtered live guide, from the guide's cursor: its 30-minute windows, emitted empty; the
 * loader's search source is set to the programs of that slice (the guide filter's genres and
 * categories in the guide's regions, earliest first, up to 100), and the cursor moves past it.
 */
@SuppressWarnings("rawtypes")
public final class ContentLoadTask implements Supplier {

    public final Object target;
    public final int kind;

    public ContentLoadTask(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public Object get() {
        switch (kind) {
            case 5: {
                ProgramGuideLoader.WindowLoader windowLoader = (ProgramGuideLoader.WindowLoader) target;
                ProgramGuideLoader guide = windowLoader.getOuter();
                long start = guide.cursor;
                long slice = ProgramGuideLoader.WindowLoader.getTimesliceSeconds();
                ArrayList<TimeWindow> windows = new ArrayList<>();
                for (long windowStart = start; windowStart < start + slice; windowStart += 1800L) {
                    windows.add(new TimeWindow(windowStart));
                }
                SearchRequest request = new SearchRequest();
                request.addParam("ref_types", "program", false);
                request.setSort("start_time", "asc");
                request.put("start_time", Long.toString(start), false);
                request.put("timeslice", Long.toString(slice), false);
                request.put("regions", StringUtils.join(",", guide.dmaManager.getRegionsForMode()), false);
                LiveFilter filter = EpgStateHolder.getInstance().getSelectedFilter();
                if (filter != null) {
                    if (filter.genre_list != null && !filter.genre_list.isEmpty()) {
                        request.put("genre_list", StringUtils.join(",", filter.genre_list), false);
                    }
                    if (filter.category != null && !filter.category.isEmpty()) {
                        request.put("category", StringUtils.join(",", filter.category), false);
                    }
                }
                windowLoader.source = guide.new SearchSource(start, request);
                windowLoader.source.source.setPageSize(100);
                guide.cursor = start + slice;
                return Observable.fromIterable(windows);
            }
            default:
                throw new IllegalStateException("No content load task of kind " + kind);
        }
    }
}
