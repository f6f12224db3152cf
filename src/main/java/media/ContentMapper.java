package media;

import app.series.RelatedContentLoader;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.PageKey;
import com.symerex.client.connect.core.datasources.RecommendationRequest;
import com.symerex.client.connect.core.datasources.RelatedToRecentsDataSource;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.functions.Function;

/**
 * Kind 2 (RelatedToRecentsDataSource.load, its only user): takes the recently watched item that
 * the "related to" row is built around (the series in place of its episode, see SharedDataMapper
 * 19), keeps it on the data source as its contentData (SectionLoader names the row after it) and
 * loads the content related to it through the source's authSource (RelatedContentDataSource), with
 * the request RelatedContentLoader builds for a details screen. Content that no request can be
 * built for (neither a series nor a movie) gives an empty row.
 */
public final class ContentMapper implements Function<ContentData, ObservableSource<ContentData>> {

    public final int kind;
    public final RelatedToRecentsDataSource dataSource;

    /** pageKey (the row's page; its index already chose the recents category) is not needed here. */
    public ContentMapper(int kind, RelatedToRecentsDataSource dataSource, PageKey pageKey) {
        this.kind = kind;
        this.dataSource = dataSource;
    }

    @Override
    public ObservableSource<ContentData> apply(ContentData recent) {
        if (kind != 2) {
            throw new IllegalStateException("ContentMapper kind " + kind + " is not written");
        }
        dataSource.contentData = recent;
        RecommendationRequest request = new RelatedContentLoader().buildRecommendationRequest(recent, false);
        if (request == null) {
            return Observable.empty();
        }
        return dataSource.authSource.load(request);
    }
}
