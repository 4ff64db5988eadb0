/*
 * Streams PCM blocks into MP3 files, with one open encoder and output file kept per integer index
 * in a map. For a given index, calls must come in order: setOutputFilePath opens the file and
 * registers its Conversion, output encodes each block through it, and closeAll flushes the
 * encoder's last frames, closes everything and removes the index. I/O failures are printed and
 * swallowed. output and closeAll on an index with no conversion do nothing.
 */
package com.elranor.soldevia.entity;

import com.soldevia.voisky.Configuration;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.sound.sampled.AudioFormat;

import de.sciss.jump3r.lowlevel.LameEncoder;

/**
 * Encodes 16-bit little-endian mono PCM at Configuration.sampleRate into MP3 files, one conversion
 * per index.
 */
public class SoundRealTimeConversion {
	/**
	 * Holds only conversions that have been opened and not yet closed, because closeAll removes
	 * each entry it closes.
	 */
	private final Map<Integer, Conversion> conversions = new HashMap<>();

	public void setOutputFilePath(String path, int index) {
		try {
			conversions.put(index, new Conversion(path));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void output(byte[] pcm, int index) {
		Conversion conversion = conversions.get(index);
		if (conversion == null) return;
		try {
			conversion.encode(pcm);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void closeAll(int index) {
		Conversion conversion = conversions.remove(index);
		if (conversion == null) return;
		try {
			conversion.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static class Conversion {
		private final LameEncoder encoder = new LameEncoder(
				new AudioFormat(Configuration.sampleRate, 16, 1, true, false), 32,
				LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);
		private final byte[] mp3 = new byte[encoder.getMP3BufferSize()];
		private final FileOutputStream outputStream;

		Conversion(String path) throws IOException {
			outputStream = new FileOutputStream(path);
		}

		void encode(byte[] pcm) throws IOException {
			// Feeds the encoder at most getPCMBufferSize bytes per call, and the last slice may be
			// shorter. For example, a 5000-byte block with a step of 2000 goes in as 2000, 2000
			// and 1000 bytes.
			int step = encoder.getPCMBufferSize();
			for (int offset = 0; offset < pcm.length; offset += step) {
				int count = encoder.encodeBuffer(pcm, offset, Math.min(step, pcm.length - offset), mp3);
				outputStream.write(mp3, 0, count);
			}
		}

		void close() throws IOException {
			// encodeFinish writes the frames still buffered inside the encoder into mp3, and they
			// must reach the file before the stream is closed.
			outputStream.write(mp3, 0, encoder.encodeFinish(mp3));
			encoder.close();
			outputStream.close();
		}
	}
}
