/*
 * Records and replays 16-bit audio on disk. A recording runs fileOutputInit, then any number of
 * writeToFile calls, then closeOutputFile: a WAV header with zero sizes goes first, the count
 * field tallies the written bytes, and the two size fields are patched at the end. Playback sets
 * an input path and calls readFromFile until it returns null, then closeInputFile. Further helpers
 * save and load header-less PCM files and delete files, and the constructor creates the speech and
 * download folders.
 */
package com.soldevia.voisky;

import android.util.Log;

import com.elranor.soldevia.util.ArrayListTransformations;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileOperations {
	/**
	 * Bytes of PCM written since fileOutputInit; closeOutputFile turns this total into the
	 * header's data size.
	 */
	private int count = 0;
	/**
	 * Opened lazily by readFromFile and kept between calls, so each read continues where the last
	 * one stopped.
	 */
	private FileInputStream inputStream = null;
	private FileOutputStream outputStream = null;

	private String fileOutputPath = null;
	private String fileInputPath = null;

	public FileOperations() {
		initFolder();
	}

	/**
	 * Sizes are unknown until recording ends, so the header starts with zeros; the byte rate is 2
	 * bytes per mono sample times 16000, that is 32000 bytes per second.
	 */
	public void fileOutputInit() {
		count = 0;
		fileOutputPath = new FileNameBuilder().getVoiceFilePath();
		try {
			outputStream = new FileOutputStream(fileOutputPath);
			writeWavHeader(outputStream, 0, 0, Configuration.sampleRate, 1,
					2 * Configuration.sampleRate);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getFileOutputPath() {
		return fileOutputPath;
	}

	public void writeToFile(byte[] PCMsource) {

		count = count + PCMsource.length;

		try {
			outputStream.write(PCMsource);
			outputStream.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void closeOutputFile() {
		// patch the RIFF chunk size and data chunk size in the header through the open stream, so
		// a file deleted before it is closed (a dropped take) is not made again
		try (FileOutputStream stream = outputStream) {
			// For 32000 PCM bytes, the RIFF size at offset 4 is 32036, which is the 44-byte header
			// plus the data minus the 8 bytes of RIFF id and size field; the data size at offset
			// 40 is 32000.
			int totalAudioLen = count;
			int totalDataLen = totalAudioLen + 36;
			FileChannel wavFile = stream.getChannel();
			wavFile.write(ByteBuffer.wrap(new byte[] { (byte) (totalDataLen & 0xff),
					(byte) ((totalDataLen >> 8) & 0xff),
					(byte) ((totalDataLen >> 16) & 0xff),
					(byte) ((totalDataLen >> 24) & 0xff) }), 4);
			wavFile.write(ByteBuffer.wrap(new byte[] { (byte) (totalAudioLen & 0xff),
					(byte) ((totalAudioLen >> 8) & 0xff),
					(byte) ((totalAudioLen >> 16) & 0xff),
					(byte) ((totalAudioLen >> 24) & 0xff) }), 40);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void setFileInputPath(String inputPath) {
		fileInputPath = inputPath;
	}

	public String getFileInputPath() {
		return fileInputPath;
	}

	/**
	 * The first call opens fileInputPath and skips the 44-byte header; each call returns at most
	 * minBufferOnAudioTrack bytes, so with 3000 bytes left and a 2048-byte limit it returns 2048,
	 * then 952, then null.
	 */
	public byte[] readFromFile() {
		byte[] finalData = null;
		byte[] soundData = null;

		int referenceValue = 0;

		try {
			if (inputStream == null) {
				File inputFile = new File(fileInputPath);
				inputStream = new FileInputStream(inputFile);
				inputStream.skip(44);
			}

			referenceValue = inputStream.available();

			if (referenceValue >= Configuration.minBufferOnAudioTrack)
				referenceValue = Configuration.minBufferOnAudioTrack;
			if (referenceValue == 0)
				return null;

			soundData = new byte[referenceValue];
			int count = inputStream.read(soundData, 0, referenceValue);

			if (count > 0)
				finalData = soundData;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return finalData;
	}

	/**
	 * Nulling the stream makes the next readFromFile reopen the file from its first sample.
	 */
	public void closeInputFile() {
		try {
			inputStream.close();
			inputStream = null;
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 将short数组保存为PCM格式文件
	 * @param audio 音频数据
	 * @return 成功，返回保存文件的路径；失败，返回null
	 */
	public String savePcmFile(short[] audio) {
		// Samples are stored with no header; names have second resolution, so a second save within
		// the same second deletes and replaces the first file.
		File file = new File(Configuration.musicPath);
		String fileName;

		if (!file.exists()) {
			if (!file.mkdirs()) {
				Log.e("", "fail to create");
				return null;
			}
		}

		fileName = Configuration.musicPath + "/" + new SimpleDateFormat("yyyyMMddHHmmss")
				.format(new Date()) + ".pcm";

		file = new File(fileName);
		if (file.exists()) {
			if (!file.delete()) {
				Log.e("delete", "fail to delete");
				return null;
			}
		}

		try (FileOutputStream outputStream = new FileOutputStream(file)) {
			outputStream.write(new ArrayListTransformations()
					.shortArrayToByteArray(audio));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return fileName;
	}

	/**
	 * Reads the whole file into one array sized by its length; returns null when the file is
	 * missing or reading fails.
	 */
	public short[] openPcmFile(String filepath) {
		File file = new File(filepath);
		if (!file.exists()) {
			return null;
		}

		byte[] audio_byte = new byte[(int) file.length()];
		short[] audio_short = null;

		try (FileInputStream inputStream = new FileInputStream(file)) {
			new DataInputStream(inputStream).readFully(audio_byte);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		audio_short = new ArrayListTransformations().byteArrayToShortArray(audio_byte);

		return audio_short;
	}

	public void deleteFile(String filePath) {
		try {
			File mTargetFile = new File(filePath);
			if (mTargetFile.exists()) {
				mTargetFile.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Multi-byte fields are written low byte first by shifting and masking; after the fmt chunk
	 * length 16 come format 1 for PCM, the channel count, sample rate, byte rate, block align of
	 * channels times 2, and 16 bits per sample.
	 */
	private void writeWavHeader(FileOutputStream fos, int totalAudioLen,
			int totalDataLen, int longSampleRate, int channels, long byteRate)
			throws IOException {
		// 44-byte RIFF/WAVE header for 16-bit PCM
		byte[] header = { 'R', 'I', 'F', 'F',
				(byte) (totalDataLen & 0xff),
				(byte) ((totalDataLen >> 8) & 0xff),
				(byte) ((totalDataLen >> 16) & 0xff),
				(byte) ((totalDataLen >> 24) & 0xff),
				'W', 'A', 'V', 'E', 'f', 'm', 't', ' ',
				16, 0, 0, 0,
				1, 0,
				(byte) channels, 0,
				(byte) (longSampleRate & 0xff),
				(byte) ((longSampleRate >> 8) & 0xff),
				(byte) ((longSampleRate >> 16) & 0xff),
				(byte) ((longSampleRate >> 24) & 0xff),
				(byte) (byteRate & 0xff),
				(byte) ((byteRate >> 8) & 0xff),
				(byte) ((byteRate >> 16) & 0xff),
				(byte) ((byteRate >> 24) & 0xff),
				(byte) (channels * 16 / 8), 0,
				16, 0,
				'd', 'a', 't', 'a',
				(byte) (totalAudioLen & 0xff),
				(byte) ((totalAudioLen >> 8) & 0xff),
				(byte) ((totalAudioLen >> 16) & 0xff),
				(byte) ((totalAudioLen >> 24) & 0xff) };
		fos.write(header, 0, 44);
	}

	/**
	 * Only files that exist now are marked, and they are deleted at normal VM exit; a null entry
	 * throws inside the loop, and the catch then skips the remaining paths.
	 */
	public void deleteWhenExit(String... filePaths) {

		try {
			for (String filePath : filePaths) {
				File mTargetFile = new File(filePath);
				if (mTargetFile.exists()) {
					mTargetFile.deleteOnExit();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void deleteFileNow(String... filePaths) {
		try {
			for (String filePath : filePaths) {
				// Outputs that a take never opens have no path; the files after them still go.
				if (filePath == null) continue;
				File mTargetFile = new File(filePath);
				if (mTargetFile.exists()) {
					mTargetFile.delete();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Failures are only logged, so a missing folder surfaces later when a file inside it cannot be
	 * opened.
	 */
	private void initFolder() {
		File musicFolder = new File(Configuration.musicPath);
		try {
			if (!musicFolder.isDirectory()) {
				if (!musicFolder.mkdirs()) {
					Log.d(Configuration.logTag, "create dir failed");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		musicFolder = new File(Configuration.downloadPath);
		try {
			if (!musicFolder.isDirectory()) {
				if (!musicFolder.mkdirs()) {
					Log.d(Configuration.logTag, "create down dir failed");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
