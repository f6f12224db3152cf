/*
 * Creates one catch-up content source at construction, so DataSupplier's query and ResultMapper's
 * repeat check share that instance.
 */
package app.dispatch4;

import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.connect.core.datasources.ContentDataSourceFactory;

public class CatchupSourceHolder {
    public final ContentDataSource<?> source;

    public CatchupSourceHolder() {
        source = ContentDataSourceFactory.createSource2(ContentDataSource.Type.CATCHUP);
    }
}
