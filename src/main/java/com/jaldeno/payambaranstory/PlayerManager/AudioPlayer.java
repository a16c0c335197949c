/*
 * Creates one MediaPlayer for the story narration and wraps start, pause and seek; each control
 * acts on the player passed in, which callers get from getAudio.
 */
package com.jaldeno.payambaranstory.PlayerManager;

import android.content.Context;
import android.media.MediaPlayer;

import com.jaldeno.payambaranstory.R;

/** The story's narration. */
public class AudioPlayer {

    private final MediaPlayer audio;

    public AudioPlayer(Context context) {
        // create also prepares the player, and it returns null when that fails.
        audio = MediaPlayer.create(context, R.raw.story);
    }

    public MediaPlayer getAudio() {
        return audio;
    }

    public void start(MediaPlayer player) {
        player.start();
    }

    public void pause(MediaPlayer player) {
        player.pause();
    }

    public void playAtEspecificTime(MediaPlayer player, int milliseconds) {
        player.seekTo(milliseconds);
    }
}
