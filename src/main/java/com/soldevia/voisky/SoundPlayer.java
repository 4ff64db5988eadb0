/*
 * Streams 16-bit mono PCM samples at 16 kHz to a streaming AudioTrack created with the minimum
 * buffer size. play(short[]) starts the track when it is not already playing and then writes the
 * samples; stop releases and nulls the track, and the next play(short[]) creates a new one.
 */
package com.soldevia.voisky;

import android.media.AudioManager;
import android.media.AudioTrack;

public class SoundPlayer {
	private AudioTrack audioTrack = null;

	public SoundPlayer() {
		init();
	}

	private void init() {
		audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
				Configuration.sampleRate, Configuration.channelOut,
				Configuration.audioFormat, Configuration.minBufferOnAudioTrack,
				AudioTrack.MODE_STREAM);
	}

	public void play() {
		audioTrack.play();
	}

	public void play(short[] src) {
		if (audioTrack == null) {
			init();
		}

		if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
			try {
				audioTrack.play();
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		}

		// In stream mode this write blocks until all samples are queued for playback.
		audioTrack.write(src, 0, src.length);
	}

	public int getSessionId() {
		return audioTrack.getAudioSessionId();
	}

	public void stop() {
		audioTrack.stop();
		release();
	}

	public void pause() {
		audioTrack.pause();
	}

	private void release() {
		audioTrack.release();
		audioTrack = null;
	}
}
