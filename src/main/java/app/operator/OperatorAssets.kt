package app.operator

import com.symerex.client.connect.core.assets.AssetLoader

/** The operator's own files that the device image ships (the chameleon assets), read through [assetLoader]. */
class OperatorAssets(val assetLoader: AssetLoader)
