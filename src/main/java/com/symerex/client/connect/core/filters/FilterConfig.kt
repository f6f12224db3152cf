/*
 * Holds ratings and genres as two mutable strings, both empty unless given.
 */
package com.symerex.client.connect.core.filters

data class FilterConfig(var ratings: String = "", var genres: String = "")
