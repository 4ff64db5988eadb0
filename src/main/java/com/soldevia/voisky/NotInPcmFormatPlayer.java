/*
 * Plays a sound file by path through the platform MediaPlayer, whereas SoundPlayer takes raw
 * samples. setSoundPath must run before play, because it resets the player, sets the source and
 * prepares synchronously. stop releases the player and nulls it; after that only setSoundPath
 * builds a new one, and the other methods would fail on the null player.
 */
package com.soldevia.voisky;

import android.media.MediaPlayer;

public class NotInPcmFormatPlayer {
	private MediaPlayer mediaPlayer = null;
	private String soundPath = null;

	public NotInPcmFormatPlayer() {
		init();
	}

	public NotInPcmFormatPlayer(String soundPath) {
		init();
		setSoundPath(soundPath);
	}

	private void init() {
		mediaPlayer = new MediaPlayer();
	}

	public void play() {
		try {
			mediaPlayer.start();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	public void stop() {
		try {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	public void pause() {
		try {
			mediaPlayer.pause();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	private void release() {
		try {
			mediaPlayer.release();
			mediaPlayer = null;
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	public int getSessionId() {
		return mediaPlayer.getAudioSessionId();
	}

	public void setSoundPath(String soundPath) {
		if (mediaPlayer == null)
			mediaPlayer = new MediaPlayer();

		this.soundPath = soundPath;

		try {
			// reset returns a reused player to its idle state, which setDataSource requires.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(this.soundPath);
			mediaPlayer.prepare();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setOnCompleteListener(MediaPlayer.OnCompletionListener listener) {
		mediaPlayer.setOnCompletionListener(listener);
	}
}
