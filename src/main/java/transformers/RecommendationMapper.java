package transformers;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataSource;

import io.reactivex.rxjava3.functions.Function;

/**
 * Kind 5 (ProfileRecommendationsDataSource, its only user): each recommended item is marked as
 * coming from the profile recommendations source (ContentData.sourceType).
 */
public final class RecommendationMapper implements Function<ContentData, ContentData> {

    public final int kind;

    public RecommendationMapper(int kind) {
        this.kind = kind;
    }

    @Override
    public ContentData apply(ContentData item) {
        item.sourceType = ContentDataSource.Type.PROFILE_RECOMMENDATION;
        return item;
    }
}
