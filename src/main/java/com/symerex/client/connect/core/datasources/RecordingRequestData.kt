/*
 * Recording options carrying a request type, default recording genre, genres and organisation.
 */
package com.symerex.client.connect.core.datasources

import app.search.RecordingOptions

data class RecordingRequestData(

    val type: RecordingRequestType,

    val defaultRecGenre: String,

    val genres: String,

    val organisation: String,

) : RecordingOptions()
