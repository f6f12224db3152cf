/*
 * Wraps a CacheBuster under JSON key cache_buster, null when absent.
 */
package com.symerex.client.rest.data.cacheburst

import com.google.gson.annotations.SerializedName

data class CacheBusterWrapper (@SerializedName("cache_buster") val cacheBuster : CacheBuster?)
