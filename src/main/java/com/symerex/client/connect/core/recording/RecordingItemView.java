package com.symerex.client.connect.core.recording;

/**
 * The views of one recording card under the name recordings.ui.RecordingsAdapter's holder (its only
 * user) implements: the same accessors as {@link RecordingViewHolder}.
 */
public interface RecordingItemView extends RecordingViewHolder {
}
