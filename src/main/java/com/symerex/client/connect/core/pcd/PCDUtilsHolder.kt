package com.symerex.client.connect.core.pcd

import com.symerex.client.connect.core.util.AppPreferences

/**
 * Holds an AppPreferences instance.
 */
class PCDUtilsHolder(val utils: AppPreferences)
