/*
 * Holds process-wide constants: storage folders under the external storage root, one 16 kHz mono
 * 16-bit PCM format for recording and playback, buffer minimums derived from that format, numeric
 * thresholds and the effect codes, all fixed when the class first initializes.
 */
package com.soldevia.voisky;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.os.Environment;

public class Configuration {
	public static final String logTag = "sounddata";
	public static final String applicationId = "";
	public static final String clientKey = "";
	public static final String localPath = Environment.getExternalStorageDirectory() + "/voisky";
	public static final String musicPath = localPath+"/speech";
	public static final String downloadPath = localPath + "/download";
	public static final String assetsPath = localPath + "/.assets/";
	public static final int sampleRate = 16000;
	public static final int channelIn = AudioFormat.CHANNEL_IN_MONO;
	public static final int channelOut = AudioFormat.CHANNEL_OUT_MONO;
	public static final int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
	/**
	 * Each minimum is queried once from the platform for this rate, channel mask and encoding; the
	 * platform returns a negative error code instead of a size if it rejects the combination.
	 */
	public static final int minBufferOnAudioRecord = AudioRecord.getMinBufferSize(
			sampleRate, channelIn, audioFormat);
	public static final int minBufferOnAudioTrack = AudioTrack.getMinBufferSize(
			sampleRate, channelOut, audioFormat);



	public final static int testThreshold = 150000;
	public static final int zeroThreshold = 3;
	public static final int energyThreshold = 30000;
	public static final int energyLow = 10000;
	public final static int eachCount = 25;
	public final static int skipFrameNumber = 4;//跳帧 0、1、2、3.总共4帧

	/**
	 * Each constant carries a fixed integer code read through getValue; the codes are not
	 * consecutive.
	 */
	public enum AvailableFx {
		Basic (0),
		LowPitchShift (5),
		Female (6),
		Alien (7),
		HeavyMetal (8),
		Autobot (9),
		KidRobot (11),
		BrokenRobot (14),
		Hoarse (16),
		Valley (17),
		CrazyBot (18),
		Squeeze (19);

		private int value;
		private AvailableFx(int value){
			this.value = value;
		}
		public int getValue(){
			return value;
		}
	};
}
