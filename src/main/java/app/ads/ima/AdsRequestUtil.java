/*
 * Builds IMA ad requests and converts ad cue points for the player. toCuePointsMicros turns a list
 * of float cue points into a sorted array of longs scaled by one million. buildAdsRequest turns a
 * DataSpec into an inline ads response when its URI uses the data scheme, and into an ad tag URL
 * for any other scheme. AdsRequestConfig only groups request settings in final fields.
 */
package app.ads.ima;

import androidx.media3.common.util.Util;

import androidx.media3.datasource.DataSchemeDataSource;
import androidx.media3.datasource.DataSpec;

import app.ads.handlers.AdTagUrlHandler;
import app.ads.handlers.AdsResponseHandler;

import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public final class AdsRequestUtil {
    
    /**
     * Every field is final and assigned once in the constructor.
     */
    public static final class AdsRequestConfig {
        public final long startTimeUs;
        public final int adCount;
        public final int adIndex;
        public final int adDuration;
        public final AdTagUrlHandler adTagUrl;
        public final AdsResponseHandler adsResponse;

        public AdsRequestConfig(long startTimeUs, int adCount, int adIndex, int adDuration, AdTagUrlHandler adTagUrl, AdsResponseHandler adsResponse) {
            this.startTimeUs = startTimeUs;
            this.adCount = adCount;
            this.adIndex = adIndex;
            this.adDuration = adDuration;
            this.adTagUrl = adTagUrl;
            this.adsResponse = adsResponse;
        }
    }

    /**
     * An empty list yields the single cue point 0, not an empty array. Example: [30.0, -1, 10.0]
     * puts 30000000 at index 0, Long.MIN_VALUE at index 2 and 10000000 at index 1, then sorts only
     * the first two entries, giving [10000000, 30000000, Long.MIN_VALUE].
     */
    public static long[] toCuePointsMicros(List<Float> list) {
        if (list.isEmpty()) {
            return new long[] {0L};
        }
        int size = list.size();
        long[] cuePoints = new long[size];
        int count = 0;
        for (int i = 0; i < size; i++) {
            double floatValue = list.get(i).floatValue();
            // -1 marks a postroll, which is always placed last.
            if (floatValue == -1.0d) {
                cuePoints[size - 1] = Long.MIN_VALUE;
            } else {
                cuePoints[count] = Math.round(floatValue * 1000000.0d);
                count++;
            }
        }
        // Sorting stops at count, so the Long.MIN_VALUE postroll slot at the end is never moved to
        // the front.
        Arrays.sort(cuePoints, 0, count);
        return cuePoints;
    }

    public static AdsRequest buildAdsRequest(ImaAdsController.AdsPlaceholder adsPlaceholder, DataSpec dataSpec) throws IOException {
        // Throws NullPointerException when adsPlaceholder is null, before any request is created.
        adsPlaceholder.getClass();
        AdsRequest createAdsRequest = ImaSdkFactory.getInstance().createAdsRequest();
        if ("data".equals(dataSpec.uri.getScheme())) {
            DataSchemeDataSource dataSource = new DataSchemeDataSource();
            try {
                dataSource.open(dataSpec);
                byte[] buffer = new byte[1024];
                int length = 0;
                int read = 0;
                while (read != -1) {
                    // The buffer doubles before a read whenever it is full, so read is never asked
                    // for zero bytes: 1024 becomes 2048, then 4096.
                    if (length == buffer.length) {
                        buffer = Arrays.copyOf(buffer, buffer.length * 2);
                    }
                    read = dataSource.read(buffer, length, buffer.length - length);
                    if (read != -1) {
                        length += read;
                    }
                }
                createAdsRequest.setAdsResponse(Util.fromUtf8Bytes(Arrays.copyOf(buffer, length)));
                dataSource.close();
            } catch (Throwable th) {
                dataSource.close();
                throw th;
            }
        } else {
            createAdsRequest.setAdTagUrl(dataSpec.uri.toString());
        }
        return createAdsRequest;
    }
}
