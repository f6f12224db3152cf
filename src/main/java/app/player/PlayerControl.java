/*
 * Contract for a media player: playing a URL with a card and start offset, querying position,
 * duration and buffered position, setting speed, volume and mute, reading state, and the pause,
 * resume, stop and release lifecycle.
 */
package app.player;

import app.binders.CaptionSettings;
import app.binders.CardBinder;
import app.screenlock.MobiAudioTrack;

import com.symerex.client.mediaengine.MediaException;
import com.symerex.client.mediaengine.PlayerState;

public interface PlayerControl {
    /**
     * Failure to start playback is reported as MediaException.
     */
    void play(String url, CardBinder item, long seekToOffset) throws MediaException;
    void setSource(String url);
    void setEventListener(CaptionSettings listener);
    void setVideoSurface(MobiAudioTrack surface);
    void setPlaybackSpeed(float speed);
    float getPlaybackSpeed();
    String[] getAvailableCodecs();
    long getPosition();
    long getDuration();
    void seek(long ms);
    float getVolume();
    void setMuted(boolean muted);
    PlayerState getState();
    void resume();
    void pause();
    void stop();
    void release();
    String getCurrentUrl();
    long getBufferedPosition();
}
