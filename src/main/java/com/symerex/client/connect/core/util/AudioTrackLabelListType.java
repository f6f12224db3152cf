/*
 * Carries the full generic type List<AudioTrackLabel> as a Gson TypeToken, so Gson can read a JSON
 * array into that list despite type erasure.
 */
package com.symerex.client.connect.core.util;

import com.google.gson.reflect.TypeToken;
import com.symerex.client.connect.core.media.audio.AudioTrackLabel;

import java.util.List;

class AudioTrackLabelListType extends TypeToken<List<AudioTrackLabel>> {
    public AudioTrackLabelListType() {
    }
}
