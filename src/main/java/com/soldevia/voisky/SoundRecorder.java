/*
 * Records mono 16-bit PCM from the microphone and fans the audio out to several output files, one
 * per voice effect. start() creates the recorder through init, then starts SoundRecord. That
 * thread writes each chunk, after hasChange, to basicFileOP and puts the raw chunk on two queues.
 * WriteFile drains one queue into sBuffer and runs each block through littleEndian for every
 * effect except Female. WriteFemale drains the other queue into fsBuffer and runs each block
 * through ChangeGender. stop() clears recording, which ends SoundRecord; SoundRecord then clears
 * reading, which lets both writers finish once their queues are empty. In test mode, only
 * SoundTest runs and hands a short sample to LittleEndian.
 */
package com.soldevia.voisky;

import android.app.Activity;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.elranor.soldevia.util.ArrayListTransformations;
import com.elranor.soldevia.util.ChangeGender;
import com.elranor.soldevia.util.LittleEndian;
import com.elranor.soldevia.util.OnCompleteCallback;

import java.nio.ShortBuffer;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Subclasses supply hasChange, which is applied to every chunk before it reaches the basic file,
 * and onComplete, which runs on the recording thread after that file is closed.
 */
public abstract class SoundRecorder {

	private static final String DEBUG = "sounddata";

	/**
	 * Block size in samples. When a buffer's position reaches it, the buffered audio is processed.
	 * For example, at position 81000 a 2048-sample chunk brings it to 83048, so a block of 83048
	 * is processed. The buffers hold twice this, so any chunk up to 81920 samples fits after a
	 * position below the threshold.
	 */
	private final int THRESHOLD = 80 * (1024); // 81920

	/**
	 * Only WriteFile touches sBuffer, and only WriteFemale touches fsBuffer; each collects queued
	 * chunks until a block is processed.
	 */
	private ShortBuffer sBuffer = ShortBuffer.allocate(160 * (1024)); // 163840
	private ShortBuffer fsBuffer = ShortBuffer.allocate(160 * (1024)); // 163840

	/**
	 * Raw return value of the most recent read, which hasRecordPermission checks.
	 */
	private int lastReadCount;

	private AudioRecord audioRecord = null;
	private String recordPath = null;

	private Context context;
	private Activity activity;

	/**
	 * Cleared by stop; the loops in SoundRecord and SoundTest check it before each read.
	 */
	private volatile boolean recording = false;
	// true from start until the recording thread has queued its last read
	private volatile boolean reading = false;
	/**
	 * Mean absolute amplitude of the latest chunk, set on the recording thread and scaled by
	 * getDecibel.
	 */
	private int reference = 0;

	private LittleEndian littleEndian = null;
	/**
	 * Unbounded queues filled by SoundRecord; each writer thread drains its own queue.
	 */
	private BlockingQueue<short[]> shortsQueue = new LinkedBlockingQueue<>();
	private BlockingQueue<short[]> fShortsQueue = new LinkedBlockingQueue<>();
	/**
	 * isRecordDone is set by WriteFile once every effect file is closed. WriteFile waits for
	 * canChange to be true before it fires its callbacks.
	 */
	private boolean isRecordDone = false;
	private boolean canChange = false;
	/**
	 * Cleared by stopWriteToFileNow to make WriteFile leave its loop early.
	 */
	private volatile boolean doNotStop = true;
	private boolean femaleDoStop = true;
	private OnCompleteCallback onRecordDoneCallback = null;
	private OnCompleteCallback onFemaleDoneCallback = null;
	private OnCompleteCallback onStopWriteToFileNowCallback = null;
	private OnCompleteCallback onRecordInitError = null;
	private OnCompleteCallback onStartMp3SignalCallback = null;
	private boolean istest = false;

	/**
	 * One FileOperations per output. init opens only the basic, test, basic MP3, female and eleven
	 * effect outputs; the pitch, roboto, whisper and freqverb ones are only constructed.
	 */
	public FileOperations basicMp3FileOP = null;
	public FileOperations testFileOP = null;
	public FileOperations basicFileOP = null;
	public FileOperations lowPitchShiftOP = null;
	public FileOperations femaleFileOP = null;
	public FileOperations alienOP = null;
	public FileOperations heavyMetalOP = null;
	public FileOperations autobotOP = null;
	public FileOperations kidRobotOP = null;
	public FileOperations brokenRobotOP = null;
	public FileOperations hoarseOP = null;
	public FileOperations valleyOP = null;
	public FileOperations crazyBotOP = null;
	public FileOperations squeezeOP = null;
	public FileOperations pitchFileOP = null;
	public FileOperations robotoFileOP = null;
	public FileOperations whisperFileOP = null;
	public FileOperations freqverbFileOP = null;
	/**
	 * Paths from FileNameBuilder, set in init. stringTranslation maps the first five, and the
	 * delete methods use the first six.
	 */
	String mp3FileName0 = null;
	String mp3FileName1 = null;
	String mp3FileName2 = null;
	String mp3FileName3 = null;
	String mp3FileName4 = null;
	String mp3FileName5 = null;
	String mp3FileName6 = null;
	// 表示到目前为止总共录制的音频的长度
	private Integer totalAudioSize = 0;
	// 表示所有录制完或录制过程中音频的储存位置，0为开头位置，1为中间，2为结尾
	private Integer audioPosition = 0;
	// 表示目前已经处理完的音频数据的长度
	private Integer processedAudioSize = 0;

	/**
	 * Names for the three values that audioPosition takes.
	 */
	public static final int POS_BEGIN = 0;
	public static final int POS_MIDDLE = 1;
	public static final int POS_END = 2;

	/**
	 * Builds the FileOperations objects and the LittleEndian helper. The microphone and the output
	 * files are opened later, by init on the first start.
	 */
	public SoundRecorder(Activity activity, Context context) {
		this.context = context;
		this.activity = activity;
		basicFileOP = new FileOperations();
		lowPitchShiftOP = new FileOperations();
		femaleFileOP = new FileOperations();
		alienOP = new FileOperations();
		heavyMetalOP = new FileOperations();
		autobotOP = new FileOperations();
		kidRobotOP = new FileOperations();
		brokenRobotOP = new FileOperations();
		hoarseOP = new FileOperations();
		valleyOP = new FileOperations();
		crazyBotOP = new FileOperations();
		squeezeOP = new FileOperations();

		testFileOP = new FileOperations();
		basicMp3FileOP = new FileOperations();

		pitchFileOP = new FileOperations();
		robotoFileOP = new FileOperations();
		whisperFileOP = new FileOperations();
		freqverbFileOP = new FileOperations();

		littleEndian = new LittleEndian(activity, this.context);
		istest = false;

	}

	public void setOnStartMp3SignalCallback(OnCompleteCallback onStartMp3SignalCallback) {
		this.onStartMp3SignalCallback = onStartMp3SignalCallback;
	}

	/**
	 * If the recorder fails to initialize, onRecordInitError is called but init continues. The
	 * uninitialized recorder stays in the field, and start then skips startRecording.
	 */
	private void init() {
		Log.d(DEBUG, "init audio record");
		audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
				Configuration.sampleRate,
				AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, Configuration.minBufferOnAudioRecord);

		if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
			Log.d(DEBUG, "init error");
			if (onRecordInitError != null)
				onRecordInitError.callback();
		}
		Log.d(DEBUG, "init state:" + audioRecord.getState());

		if (!istest) {
			basicFileOP.fileOutputInit();
			lowPitchShiftOP.fileOutputInit();
			femaleFileOP.fileOutputInit();
			alienOP.fileOutputInit();
			heavyMetalOP.fileOutputInit();
			autobotOP.fileOutputInit();
			kidRobotOP.fileOutputInit();
			brokenRobotOP.fileOutputInit();
			hoarseOP.fileOutputInit();
			valleyOP.fileOutputInit();
			crazyBotOP.fileOutputInit();
			squeezeOP.fileOutputInit();

			testFileOP.fileOutputInit();
			basicMp3FileOP.fileOutputInit();
			mp3FileName0 = new FileNameBuilder().getMP3FilePath();
			mp3FileName1 = new FileNameBuilder().getMP3FilePath();
			mp3FileName2 = new FileNameBuilder().getMP3FilePath();
			mp3FileName3 = new FileNameBuilder().getMP3FilePath();
			mp3FileName4 = new FileNameBuilder().getMP3FilePath();
			mp3FileName5 = new FileNameBuilder().getMP3FilePath();
			mp3FileName6 = new FileNameBuilder().getMP3FilePath();
			recordPath = basicFileOP.getFileOutputPath();
		}
	}

	public String getRecordPath() {
		return recordPath;
	}

	/**
	 * Resets the stop flags and the gates for each run; init is called only while no recorder is
	 * held.
	 */
	public void start() {

		doNotStop = true;
		femaleDoStop = true;
		isRecordDone = false;
		canChange = true;
		if (audioRecord == null)
			init();
		recording = true;
		if (audioRecord != null && audioRecord.getState() == AudioRecord.STATE_INITIALIZED)
			audioRecord.startRecording();
		if (istest) {
			new SoundTest().start();
		} else {
			Log.d(DEBUG, "soundrecord start");
			// reading must be true before the writers start; otherwise a writer that finds its
			// queue empty would leave its loop at once.
			reading = true;
			new SoundRecord().start();
			Log.d(DEBUG, basicFileOP.getFileOutputPath());
			Log.d(DEBUG, brokenRobotOP.getFileOutputPath());
			new WriteFile().start();
			new WriteFemale().start();
		}
	}

	public void stop() {
		// recording is cleared only here, for any recorder, so the worker loops end even when the
		// microphone never initialized. Only an initialized recorder is stopped and released.
		recording = false;
		if (audioRecord != null && audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
			audioRecord.stop();
			audioRecord.release();
			audioRecord = null;
		} else {
			if (audioRecord != null)
				Log.d(DEBUG, "state:" + audioRecord.getState());
		}

	}

	/**
	 * Drains fShortsQueue into female blocks, then flushes and closes the female file and reports
	 * through onFemaleDoneCallback.
	 */
	private class WriteFemale extends Thread {
		@Override
		public void run() {
			// Ends the same way as WriteFile, except that femaleDoStop is only cleared by this
			// thread itself.
			while (femaleDoStop && (reading || !fShortsQueue.isEmpty())) {
				femaleProcessAudio(fShortsQueue.poll());
			}
			// Processes whatever is left below THRESHOLD after the loop ends.
			femaleProcess();
			femaleFileOP.closeOutputFile();
			femaleDoStop = false;
			if (onFemaleDoneCallback != null) {
				onFemaleDoneCallback.callback();
			}
		}
	}

	private class MultiProcess implements Runnable {
		@Override
		public void run() {

		}
	}

	/**
	 * Drains shortsQueue into effect blocks. After the loop it runs a fixed sequence: flush the
	 * tail, mark the record done, close the outputs, delete the temporary files, wait for
	 * canChange, then run the callbacks.
	 */
	private class WriteFile extends Thread {
		@Override
		public void run() {
			// poll does not block, and a null from an empty queue is ignored. The loop ends once
			// the recording thread has queued its last read and the queue is drained, or at once
			// when stopWriteToFileNow clears doNotStop.
			while (doNotStop && (reading || !shortsQueue.isEmpty())) {
				processAudio(shortsQueue.poll());
			}
			doProcess();
			//处理标示录音完成
			isRecordDone = true;
			writeMP3FileHeadAndTail();
			//删除录音过程中的临时文件
			deleteFileWhenExit();
			try {
				// Polls every 2 ms. start sets canChange to true, so this waits only after
				// setCanChange(false).
				while (!isCanChange()) {
					sleep(2);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The callbacks fire in a fixed order: record done, MP3 start signal, then the
			// stop-now callback if stopWriteToFileNow set one.
			if (onRecordDoneCallback != null) {
				onRecordDoneCallback.callback();
			}

			if (onStartMp3SignalCallback != null) {
				onStartMp3SignalCallback.callback();
			}
			if (onStopWriteToFileNowCallback != null) {
				onStopWriteToFileNowCallback.callback();
			}
		}
	}

	/**
	 * 录制最多三秒的样本，跳过开头部分后交给 LittleEndian
	 */
	private class SoundTest extends Thread {
		public void run() {
			long st = System.currentTimeMillis();
			int totalCount = 0;
			int sideTotal = 0;
			// The buffer size in the configuration is in bytes. Halving it, rounded up, gives the
			// number of 16-bit samples per read.
			int bufferSize = (Configuration.minBufferOnAudioRecord + 1) / 2;
			short[] sideShort = new short[32000];
			// stop() may release and null the field between a loop check and the next read
			AudioRecord record = audioRecord;
			// With 1024-sample reads, the first 8 reads (8192 samples) are skipped. Reads are then
			// copied while the total stays under 32000, so 31 reads give 31744 samples before the
			// loop breaks.
			while (recording && System.currentTimeMillis() - st <= 3 * 1000) {
				short[] tmpShorts = new short[bufferSize];
				int count = record.read(tmpShorts, 0, bufferSize);
				if (count < 0) continue;

				if (totalCount < 8000) {
					totalCount += count;
					continue;
				} else if (sideTotal + count < 32000) {
					System.arraycopy(tmpShorts, 0, sideShort, sideTotal, count);
					sideTotal += count;
					totalCount += count;
				} else break;
			}
			short[] sideSrc = new short[sideTotal];
			System.arraycopy(sideShort, 0, sideSrc, 0, sideTotal);
			LittleEndian.setSideShort(sideSrc);
			// SoundTest stops and releases the recorder itself, because it may finish on its own
			// after three seconds.
			if (audioRecord != null && audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
				audioRecord.stop();
				audioRecord.release();
				audioRecord = null;
			}
		}
	}

	private class SoundRecord extends Thread {
		int count = 0;
		/**
		 * Samples per read, computed the same way as in SoundTest.
		 */
		int bufferSize = (Configuration.minBufferOnAudioRecord + 1) / 2;

		public void run() {
			// stop() may release and null the field between a loop check and the next read; a
			// released recorder's read only returns an error code.
			AudioRecord record = audioRecord;
			while (recording) {
				short[] tmpShorts = new short[bufferSize];
				// Blocks until samples arrive. It returns the number of shorts read, or a negative
				// error code.
				count = record.read(tmpShorts, 0, bufferSize);
				lastReadCount = count;
				totalAudioSize += count;
				// Errors and reads of zero or one sample are skipped, and nothing is queued for
				// them.
				if (count > 1) {

					short[] src = new short[count];
					System.arraycopy(tmpShorts, 0, src, 0, count);
					// Averages the absolute values at seven evenly spaced indices. For a count of
					// 1024, these are 0, 170, 341, 511, 682, 852 and 1023.
					reference = (Math.abs(src[0]) + Math.abs(src[(count - 1) * 1 / 6]) + Math.abs(src[(count - 1) * 2 / 6]) + Math.abs(src[(count - 1) * 3 / 6])
							+ Math.abs(src[(count - 1) * 4 / 6]) + Math.abs(src[(count - 1) * 5 / 6]) + Math.abs(src[count - 1])) / 7;
					src = hasChange(src);
					// Both queues get the same raw array of the count samples read, not the
					// hasChange result. Neither consumer may change it in place.
					tmpShorts = Arrays.copyOf(tmpShorts, count);
					shortsQueue.add(tmpShorts);
					fShortsQueue.add(tmpShorts);
					// Only the basic file receives the hasChange output.
					basicFileOP.writeToFile(new ArrayListTransformations().shortArrayToByteArray(src));
				}

			}
			// Cleared after the last chunk is queued, so the writers can still drain what remains
			// before they stop.
			reading = false;
			Log.d(DEBUG, "record end:" + basicFileOP.getFileOutputPath());
			basicFileOP.closeOutputFile();

			onComplete();

		}
	}

	/**
	 * A null from polling an empty queue is ignored.
	 */
	private void processAudio(short[] shortInput) {
		if (shortInput == null) return;
		sBuffer.put(shortInput);
		if (sBuffer.position() >= THRESHOLD) {
			doProcess();
		}
	}

	private void femaleProcessAudio(short[] shortInput) {
		if (shortInput == null) return;
		fsBuffer.put(shortInput);
		if (fsBuffer.position() >= THRESHOLD) {
			femaleProcess();
		}
	}

	/**
	 * Reads the buffered samples from index 0 into a new array, processes them as one block, and
	 * clears the buffer for the next block.
	 */
	private void femaleProcess() {
		if (fsBuffer.position() > 0) {
			int size = fsBuffer.position();
			short[] block = new short[fsBuffer.position()];
			fsBuffer.position(0);
			fsBuffer.get(block, 0, size);
			// processedAudioSize is only advanced in doProcess. The position given here follows the
			// main path's progress, not how much female audio is done.
			audioPosition = (processedAudioSize.intValue() == 0) ? 0 : 1;
			if (processedAudioSize.intValue() > totalAudioSize.intValue()) {
				audioPosition = 2;
			}

			long st = System.currentTimeMillis();
			// Passes the block, its length, the sample rate and the position flag; the returned
			// samples are converted to bytes.
			short[] shortOutput = ChangeGender.processShort(block, size, Configuration.sampleRate, audioPosition);
			byte[] outByte = new ArrayListTransformations().shortArrayToByteArray(shortOutput);
			Log.d("timecount", "female time" + (System.currentTimeMillis() - st));
			femaleFileOP.writeToFile(outByte);

			fsBuffer.clear();
		}
	}

	/**
	 * Called on the recording thread after the basic file is closed, before the writers have
	 * finished.
	 */
	public abstract void onComplete();

	/**
	 * Receives a copy of each chunk read; the array it returns is what gets written to the basic
	 * file.
	 */
	public abstract short[] hasChange(short[] short1);

	/**
	 * Runs the current block once per effect value and appends each result to that effect's file.
	 * processedAudioSize grows only after the loop, so every effect of a block sees the same
	 * position: 0 for the first block and 1 after, for example after an 81920-sample block.
	 */
	private void doProcess() {
		if (sBuffer.position() > 0) {
			Log.d(DEBUG, "before get,pos:" + sBuffer.position() +
					"limit:" + sBuffer.limit() + "remain:" + sBuffer.remaining() +
					"capacity:" + sBuffer.capacity());
			int size = sBuffer.position();
			short[] block = new short[sBuffer.position()];
			sBuffer.position(0);
			sBuffer.get(block, 0, size);
			for (Configuration.AvailableFx fx : Configuration.AvailableFx.values()) {

				audioPosition = (processedAudioSize.intValue() == 0) ? 0 : 1;
				if (processedAudioSize.intValue() > totalAudioSize.intValue()) {
					audioPosition = 2;
				}

				// 效果值为 6 的不在这里处理
				if (fx == Configuration.AvailableFx.Female)
					continue;
				long st = System.currentTimeMillis();
				// Returns the processed block already encoded as bytes for the given effect value.
				byte[] outByte = littleEndian.processShort(block, fx.getValue(), block.length);
				Log.d("timecount", "littleendian time" + (System.currentTimeMillis() - st));
				switch (fx) {
					case Basic:
						basicMp3FileOP.writeToFile(outByte);
						break;
					case LowPitchShift:
						lowPitchShiftOP.writeToFile(outByte);
						break;
					case Alien:
						alienOP.writeToFile(outByte);
						break;
					case HeavyMetal:
						heavyMetalOP.writeToFile(outByte);
						break;
					case Autobot:
						autobotOP.writeToFile(outByte);
						break;
					case KidRobot:
						kidRobotOP.writeToFile(outByte);
						break;

					case BrokenRobot:
						brokenRobotOP.writeToFile(outByte);
						break;
					case Hoarse:
						hoarseOP.writeToFile(outByte);
						break;
					case Valley:
						valleyOP.writeToFile(outByte);
						break;
					case CrazyBot:
						crazyBotOP.writeToFile(outByte);
						break;
					case Squeeze:
						squeezeOP.writeToFile(outByte);
						break;
					default:
						break;
				}

			}
			// Advances after all effects, so the next block is no longer treated as the beginning.
			processedAudioSize += size;
			sBuffer.clear();
		}

	}
	private void writeMP3FileHeadAndTail() {
		// Every output that doProcess writes is closed, so each is a finished WAV.
		basicMp3FileOP.closeOutputFile();
		lowPitchShiftOP.closeOutputFile();
		alienOP.closeOutputFile();
		heavyMetalOP.closeOutputFile();
		autobotOP.closeOutputFile();
		kidRobotOP.closeOutputFile();
		brokenRobotOP.closeOutputFile();
		hoarseOP.closeOutputFile();
		valleyOP.closeOutputFile();
		crazyBotOP.closeOutputFile();
		squeezeOP.closeOutputFile();
	}


	// 音频处理结束后删除这些临时文件
	private void deleteFileWhenExit() {
		FileOperations tmpFO = new FileOperations();
		tmpFO.deleteWhenExit(basicFileOP.getFileOutputPath(), lowPitchShiftOP.getFileOutputPath(),
				femaleFileOP.getFileOutputPath(), alienOP.getFileOutputPath(), heavyMetalOP.getFileOutputPath(),
				autobotOP.getFileOutputPath(), kidRobotOP.getFileOutputPath(), brokenRobotOP.getFileOutputPath(),
				hoarseOP.getFileOutputPath(), valleyOP.getFileOutputPath(), crazyBotOP.getFileOutputPath(),
				squeezeOP.getFileOutputPath(), pitchFileOP.getFileOutputPath(), robotoFileOP.getFileOutputPath(),
				whisperFileOP.getFileOutputPath(), freqverbFileOP.getFileOutputPath(), testFileOP.getFileOutputPath(),
				basicMp3FileOP.getFileOutputPath(), mp3FileName0, mp3FileName1, mp3FileName2, mp3FileName3, mp3FileName4, mp3FileName5);
	}

	/**
	 * Same path list as deleteFileWhenExit, but it calls deleteFileNow.
	 */
	public void deleteFileNow(){
		FileOperations tmpFO = new FileOperations();
		tmpFO.deleteFileNow(basicFileOP.getFileOutputPath(), lowPitchShiftOP.getFileOutputPath(),
				femaleFileOP.getFileOutputPath(), alienOP.getFileOutputPath(), heavyMetalOP.getFileOutputPath(),
				autobotOP.getFileOutputPath(), kidRobotOP.getFileOutputPath(), brokenRobotOP.getFileOutputPath(),
				hoarseOP.getFileOutputPath(), valleyOP.getFileOutputPath(), crazyBotOP.getFileOutputPath(),
				squeezeOP.getFileOutputPath(), pitchFileOP.getFileOutputPath(), robotoFileOP.getFileOutputPath(),
				whisperFileOP.getFileOutputPath(), freqverbFileOP.getFileOutputPath(), testFileOP.getFileOutputPath(),
				basicMp3FileOP.getFileOutputPath(), mp3FileName0, mp3FileName1, mp3FileName2, mp3FileName3, mp3FileName4, mp3FileName5);
	}

	/**
	 * Matching uses equals on basicPath, so a null argument throws. A path that matches none of
	 * the five returns null.
	 */
	public String stringTranslation(String basicPath) {
		if (basicPath.equals(basicFileOP.getFileOutputPath())) return mp3FileName0;
		if (basicPath.equals(pitchFileOP.getFileOutputPath())) return mp3FileName1;
		if (basicPath.equals(robotoFileOP.getFileOutputPath())) return mp3FileName2;
		if (basicPath.equals(whisperFileOP.getFileOutputPath())) return mp3FileName3;
		if (basicPath.equals(freqverbFileOP.getFileOutputPath())) return mp3FileName4;
		return null;
	}

	/**
	 * Integer division. A reference of 2350 gives 23, and since one sample's absolute value is at
	 * most 32768, the result is at most 327.
	 */
	public int getDecibel(){
		return reference/100;
	}

	/**
	 * The callback is stored before the volatile flag is cleared, so WriteFile sees it once it
	 * observes the cleared flag.
	 */
	public void stopWriteToFileNow(OnCompleteCallback onCompleteCallback) {
		this.onStopWriteToFileNowCallback = onCompleteCallback;
		// Queued chunks not yet taken are left unprocessed. The callback runs at the end of
		// WriteFile.
		doNotStop = false;
	}

	public boolean isRecordDone() {
		return isRecordDone;
	}

	public void setRecordDone(boolean recordDone) {
		isRecordDone = recordDone;
	}

	/**
	 * Gate that WriteFile polls before it runs its completion callbacks.
	 */
	public boolean isCanChange() {
		return canChange;
	}

	public void setCanChange(boolean canChange) {
		this.canChange = canChange;
	}

	public void setOnRecordDoneCallback(OnCompleteCallback onRecordDoneCallback) {
		this.onRecordDoneCallback = onRecordDoneCallback;
	}

	public void setFemaleDoneCallback(OnCompleteCallback onRecordDoneCallback) {
		this.onFemaleDoneCallback = onRecordDoneCallback;
	}

	/**
	 * Called from init, on the thread that calls start.
	 */
	public void setOnRecordInitError(OnCompleteCallback onRecordInitError) {
		this.onRecordInitError = onRecordInitError;
	}


	/**
	 * Must be set before start, because it decides both whether init opens the files and which
	 * threads start.
	 */
	public void setIstest(boolean istest) {
		this.istest = istest;
	}


	// 最近一次读取的返回值不是 -3 时为 true
	public boolean hasRecordPermission() {
		// Before any read, lastReadCount is 0, so this returns true.
		return AudioRecord.ERROR_INVALID_OPERATION != lastReadCount;
	}
}
