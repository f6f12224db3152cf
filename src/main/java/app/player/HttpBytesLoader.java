/*
 * Sends one HTTP POST through a media3 DataSource and returns the whole response body as a byte
 * array.
 */
package app.player;

import android.net.Uri;

import androidx.media3.common.util.Util;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSourceInputStream;
import androidx.media3.datasource.DataSpec;

import com.google.common.io.ByteStreams;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class HttpBytesLoader {
    public static byte[] fetchBytes(DataSource.Factory request, String uri, byte[] body, HashMap extraHeaders) throws IOException {
        // The factory attaches its transfer listener, when it has one, to the source it creates.
        DataSource dataSource = request.createDataSource();

        // Null headers become an empty map, so the request is built the same way either way.
        Map headers = extraHeaders != null ? extraHeaders : Collections.emptyMap();

        Uri uri1 = Uri.parse(uri);
        DataSpec dataSpec = new DataSpec.Builder().setUri(uri1).setHttpMethod(DataSpec.HTTP_METHOD_POST)
                .setHttpBody(body).setHttpRequestHeaders(headers).setFlags(DataSpec.FLAG_ALLOW_GZIP).build();
        DataSourceInputStream inputStream = new DataSourceInputStream(dataSource, dataSpec);

        try {
            // Errors from opening or reading the source propagate as IOException, and the finally
            // block closes the stream on both success and failure.
            return ByteStreams.toByteArray(inputStream);
        } finally {
            Util.closeQuietly(inputStream);
        }
    }
}
