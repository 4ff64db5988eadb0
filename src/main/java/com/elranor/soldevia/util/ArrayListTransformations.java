package com.elranor.soldevia.util;

/**
 * Converts between samples and 16-bit little-endian PCM bytes, the byte order of the WAV files.
 */
public class ArrayListTransformations {

	public byte[] shortArrayToByteArray(short[] shorts) {
		byte[] bytes = new byte[shorts.length * 2];
		for (int i = 0; i < shorts.length; i++) {
			bytes[2 * i] = (byte) (shorts[i] & 0xff);
			bytes[2 * i + 1] = (byte) ((shorts[i] >> 8) & 0xff);
		}
		return bytes;
	}

	public short[] byteArrayToShortArray(byte[] bytes) {
		short[] shorts = new short[bytes.length / 2];
		for (int i = 0; i < shorts.length; i++) {
			shorts[i] = (short) ((bytes[2 * i] & 0xff) | (bytes[2 * i + 1] << 8));
		}
		return shorts;
	}
}
