/*
 * Adapts ContentDataMapper.fromNetworkData to an RxJava Function so that it can be passed to map.
 */
package app.pcd.tv

import io.reactivex.rxjava3.functions.Function
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataMapper
import com.symerex.client.rest.data.NetworkData

/**
 * As an object, one shared instance with no state serves every stream.
 */
object NetworkDataMapper : Function<NetworkData, ContentData> {
    override fun apply(networkData: NetworkData): ContentData {
        // Passes the mapped result through unchanged.
        return ContentDataMapper.fromNetworkData(networkData)
    }
}
