package com.elranor.soldevia.util;

/**
 * The Female effect: raises the pitch about 1.5 times and keeps the length. Two taps read a delay
 * line faster than it is written and cross-fade, each silent where it jumps back. The line and the
 * taps carry on from one block to the next; position 0 starts a new take.
 */
public class ChangeGender {
	private static final float RATIO = 1.5f;

	private static float[] line = null;
	private static int write = 0;
	private static float delay = 0;

	public static short[] processShort(short[] samples, int count, int sampleRate, int position) {
		// a 40 ms window, as long as a low voice's few periods
		int window = sampleRate / 25;
		if (position == 0 || line == null) {
			line = new float[2 * window];
			write = 0;
			delay = 0;
		}
		short[] output = new short[count];
		for (int i = 0; i < count; i++) {
			line[write] = samples[i];
			float sum = 0;
			for (int tap = 0; tap < 2; tap++) {
				float d = delay + tap * window / 2f;
				if (d >= window) d -= window;
				float pos = write - d;
				if (pos < 0) pos += line.length;
				int index = (int) pos;
				float frac = pos - index;
				float a = line[index];
				float b = line[(index + 1) % line.length];
				sum += (1 - Math.abs(2 * d / window - 1)) * (a + frac * (b - a));
			}
			delay += 1 - RATIO;
			if (delay < 0) delay += window;
			write = (write + 1) % line.length;
			output[i] = (short) Math.max(-32768, Math.min(32767, Math.round(sum)));
		}
		return output;
	}
}
