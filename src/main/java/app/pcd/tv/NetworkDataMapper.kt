package app.pcd.tv

import D9.o_2
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataMapper
import com.symerex.client.rest.data.NetworkData

object NetworkDataMapper : o_2<NetworkData, ContentData?> {
    override fun apply(networkData: NetworkData): ContentData? {
        // Passes the mapped result through unchanged; the declared type allows null.
        return ContentDataMapper.fromNetworkData(networkData)
    }
}
