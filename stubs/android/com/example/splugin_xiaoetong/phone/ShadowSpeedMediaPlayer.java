// Stand-in for the phone's media player: Robolectric's ShadowMediaPlayer leaves the native
// playback parameters out, so this keeps them, as changeSpeed needs, and starts or pauses a
// prepared player on a speed as a phone does.
package com.example.splugin_xiaoetong.phone;

import android.media.MediaPlayer;
import android.media.PlaybackParams;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaPlayer;

@Implements(MediaPlayer.class)
public class ShadowSpeedMediaPlayer extends ShadowMediaPlayer {
    @RealObject private MediaPlayer player;
    private PlaybackParams playbackParams = new PlaybackParams().setSpeed(1f);

    @Implementation
    protected PlaybackParams getPlaybackParams() {
        return playbackParams;
    }

    @Implementation
    protected void setPlaybackParams(PlaybackParams params) {
        playbackParams = params;
        State state = getState();
        if (state == State.PREPARED || state == State.STARTED
                || state == State.PAUSED || state == State.PLAYBACK_COMPLETED) {
            if (params.getSpeed() == 0f) {
                player.pause();
            } else {
                player.start();
            }
        }
    }
}
