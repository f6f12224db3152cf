package com.symerex.client.connect.core.pcd

import com.google.gson.reflect.TypeToken
import com.symerex.client.rest.data.Screen

/**
 * TypeToken for parsing Screen
 */
class ScreenTypeToken : TypeToken<Screen>()
