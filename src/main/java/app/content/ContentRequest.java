package app.content;

import com.symerex.client.connect.core.datasources.ContentData;

import app.series.SeriesRequest;

/**
 * A request to load the series of the item a model shows now. app.browse.DeferredContentLoader's
 * last arm (its only user) looks the series up by the current item's id and keeps the series
 * request it starts as this request's loader.
 */
public final class ContentRequest {

    /** The model whose current item the series is looked up for. */
    public interface ContentModel {
        ContentData getCurrentContent();
    }

    public final ContentModel contentModel;

    /** The series request started for this request; null until the load starts. */
    public SeriesRequest loader;

    public ContentRequest(ContentModel contentModel) {
        this.contentModel = contentModel;
    }
}
