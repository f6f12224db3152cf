package com.symerex.client.connect.core.util

import com.symerex.client.connect.core.util.clientconfig.ClientConfig
import com.symerex.client.connect.core.util.thumbnail.Size

/**
 * What [FrescoImage] keeps between loads: the aspect worked out for each requested size (keyed
 * "<width>x<height>"), the thumbnail size picked for each aspect and width (keyed "<aspect><width>"),
 * and the client config whose "thumbnail_request_sizes" the sizes come from. Each map is made on
 * its first use.
 */
class ConnectCache(val services: ClientConfig) {
    var aspectCache: HashMap<String, FrescoImage.ImageAspect>? = null
    var sizeCache: HashMap<String, Size>? = null
}
