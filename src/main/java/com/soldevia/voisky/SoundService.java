/*
 * Wraps a SoundRecorder so a caller can capture audio, pick an effect's output file, play it back
 * and convert it to an MP3. The onComplete hook in record stores the recorded path in filePath and
 * in the shared fileOperations reader, and setFX later points both at an effect's output instead.
 * play streams filePath on a background thread into a SoundPlayer. When playback ends without a
 * pause, it posts to the Hand handler so onCompleteCallback runs on the thread that built this
 * service. toMp3File waits for the recorder's start signal if needed, then converts on another
 * thread with a reader of its own; most methods need record or needTest to have created
 * soundRecorder first.
 */
package com.soldevia.voisky;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.elranor.soldevia.entity.SoundRealTimeConversion;
import com.elranor.soldevia.util.ArrayListTransformations;
import com.elranor.soldevia.util.OnCompleteCallback;

import java.util.Date;

/**
 * Drives one recording through capture, effect choice, playback and MP3 conversion. Playback and
 * conversion run on their own threads and read the same fields; conversion has its own
 * FileOperations reader.
 */
public class SoundService {
    /**
     * Created with the constructing thread's looper, so messages from the playback thread are
     * handled back on that thread.
     */
    private Hand hand = new Hand();
    private SoundRecorder soundRecorder = null;
    private SoundPlayer soundPlayer = null;
    private NotInPcmFormatPlayer mediaPlayer = null;
    /**
     * Reader used only for playback; onComplete and setFX set its input and each finished play
     * closes it.
     */
    private FileOperations fileOperations = null;
    /**
     * File to play or convert: the raw recording after onComplete, then whichever effect output
     * setFX chose.
     */
    private String filePath = null;
    private Date startDate = null;
    private Date endDate = null;
    /**
     * Set by the play thread when the recording is not finished, so onComplete starts playback
     * itself once the file exists.
     */
    private Boolean needPlay = false;
    private Boolean isDone = false;
    /**
     * Volatile because stopPlay and pausePlay clear it from another thread while the play loop
     * checks it before each chunk.
     */
    private volatile Boolean canPlay = false;
    private Context context;
    private Handler dialogHandler = null;
    private OnCompleteCallback onCompleteCallback = null;
    private boolean mp3HasDone = false;
    private OnCompleteCallback mp3DoneCallback = null;
    private String mp3FilePath = "";
    /**
     * Volatile for the same reason: stopToMp3 clears it while the conversion loop tests it per
     * chunk.
     */
    private volatile boolean doNotStop = true;
    /**
     * Raw recording path saved by onComplete; toMp3FileGo compares filePath with it to tell
     * whether an effect was chosen.
     */
    private String filePathBase = null;
    private OnCompleteCallback onRecordInitError = null;
    /**
     * Set by pausePlay so the play thread skips the completion message; setPause clears it again.
     */
    boolean isPause = false;
    private Activity activity;

    public SoundService(Activity activity, Context context) {
        this.context = context;
        this.activity = activity;
        fileOperations = new FileOperations();
    }

    public void setDialogHandler(Handler handler) {
        this.dialogHandler = handler;
    }

    /**
     * Dropping soundRecorder makes record build a new recorder with fresh callbacks;
     * fileOperations, filePathBase and the MP3 fields are kept.
     */
    private void clear() {
        soundRecorder = null;
        soundPlayer = null;
        mediaPlayer = null;
        filePath = null;
        startDate = null;
        endDate = null;
        needPlay = false;
        isDone = false;
    }

    /**
     * Each effect selects one of the recorder's output operations, with anything unlisted falling
     * back to the basic one; e.g. Female makes playback read femaleFileOP's file. soundRecorder
     * must already exist.
     */
    public void setFX(Configuration.AvailableFx fx) {
        switch (fx) {
            case Basic:
                filePath = soundRecorder.basicMp3FileOP.getFileOutputPath();
                break;
            case LowPitchShift:
                filePath = soundRecorder.lowPitchShiftOP.getFileOutputPath();
                break;
            case Female:
                filePath = soundRecorder.femaleFileOP.getFileOutputPath();
                break;
            case Alien:
                filePath = soundRecorder.alienOP.getFileOutputPath();
                break;
            case HeavyMetal:
                filePath = soundRecorder.heavyMetalOP.getFileOutputPath();
                break;
            case Autobot:
                filePath = soundRecorder.autobotOP.getFileOutputPath();
                break;
            case KidRobot:
                filePath = soundRecorder.kidRobotOP.getFileOutputPath();
                break;
            case BrokenRobot:
                filePath = soundRecorder.brokenRobotOP.getFileOutputPath();
                break;
            case Hoarse:
                filePath = soundRecorder.hoarseOP.getFileOutputPath();
                break;
            case Valley:
                filePath = soundRecorder.valleyOP.getFileOutputPath();
                break;
            case CrazyBot:
                filePath = soundRecorder.crazyBotOP.getFileOutputPath();
                break;
            case Squeeze:
                filePath = soundRecorder.squeezeOP.getFileOutputPath();
                break;
            default:
                filePath = soundRecorder.basicMp3FileOP.getFileOutputPath();
                break;
        }
        Log.d("sounddata", "path:" + filePath);
        fileOperations.setFileInputPath(filePath);
    }

    /**
     * Test-mode capture: this recorder's onComplete only sets isDone and records no path, and an
     * existing recorder is reused as it is.
     */
    public void needTest() {
        if (soundRecorder == null) {
            soundRecorder = new SoundRecorder(activity, context) {
                @Override
                public short[] hasChange(short[] primitiveData) {
                    return primitiveData;
                }

                @Override
                public void onComplete() {
                    isDone = true;
                }
            };
        }
        soundRecorder.setIstest(true);
        if (onRecordInitError != null) {
            soundRecorder.setOnRecordInitError(onRecordInitError);
        }
        soundRecorder.start();
    }

    public void record() {
        clear();
        Log.d("sounddata", "start record xxxx");
        // Stamped before start so getTimeLength measures from the request, paired with endDate
        // from stopRecord.
        startDate = new Date();
        if (soundRecorder == null) {
            soundRecorder = new SoundRecorder(activity, context) {
                @Override
                public short[] hasChange(short[] primitiveData) {
                    return primitiveData;
                }
                @Override
                public void onComplete() {
                    Log.d("sounddata", "complete");
                    // isDone is set before needPlay is checked so the replayed play() finds the
                    // recording ready and streams it.
                    filePath = soundRecorder.getRecordPath();
                    filePathBase = filePath;
                    fileOperations.setFileInputPath(filePath);
                    Log.d("sounddata", "complete record" + filePath);
                    isDone = true;
                    if (needPlay) {
                        play();
                    }
                }
            };
        }
        if (onRecordInitError != null) {
            soundRecorder.setOnRecordInitError(onRecordInitError);
        }
        soundRecorder.start();
        Log.d("sounddata", "started");
    }

    public void stopRecord() {
        try {
            // Stamped before stop; any exception from stop is only printed, so endDate is set even
            // if stopping fails.
            endDate = new Date();
            soundRecorder.stop();
            Log.d("sounddata", "stopped");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getDecibel() {
        return soundRecorder.getDecibel();
    }

    public String getFilePath() {
        return mp3FilePath;
    }

    public String getWavFilePath() {
        return filePath;
    }

    public void deleteOtherFile() {
        soundRecorder.deleteFileNow();
    }

    /**
     * Milliseconds between record and stopRecord; both dates must be set, e.g. start at 10000 and
     * end at 12500 gives 2500.
     */
    public long getTimeLength() {
        return endDate.getTime() - startDate.getTime();
    }

    public void setOnCompleteListener(OnCompleteCallback onCompleteCallback) {
        this.onCompleteCallback = onCompleteCallback;
    }

    public void play() {
        Log.d("sounddata", "play");
        // Set before the thread starts so a stopPlay issued right after play already sees a value
        // to clear.
        canPlay = true;
        soundPlayer = new SoundPlayer();
        Thread playThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d("sounddata", "playing1" + filePath);
                // If capture is still running the thread just sets needPlay and exits; onComplete
                // calls play again later.
                if (isDone) {
                    Log.d("sounddata", "playing2" + filePath);
                    while (canPlay) {
                        // A null chunk means the file is exhausted; each byte chunk is turned into
                        // short samples before playing.
                        byte[] nextData = fileOperations.readFromFile();
                        if (nextData == null) {
                            break;
                        }
                        short[] nextShorts = new ArrayListTransformations().byteArrayToShortArray(nextData);
                        soundPlayer.play(nextShorts);
                    }
                    Log.d("sounddata", "playing" + filePath);
                    // canPlay still true means the file ran out rather than being stopped, so
                    // stopPlay is called to stop the player and clear the flag.
                    if (canPlay) {
                        stopPlay();
                    }
                    fileOperations.closeInputFile();
                    soundPlayer = null;
                    // A paused playback posts nothing; a natural end or stopPlay posts message 1,
                    // which makes Hand run onCompleteCallback.
                    if (!isPause) {
                        hand.sendEmptyMessage(1);
                    }
                } else {
                    // recording not finished yet; onComplete starts playback later
                    needPlay = true;
                }
            }
        });
        playThread.start();
    }

    public void pausePlay() {
        if (soundPlayer != null) {
            // isPause is set before canPlay is cleared so the play loop, on exiting, already sees
            // the pause and skips the completion message.
            isPause = true;
            canPlay = false;
            if (soundPlayer != null) {
                soundPlayer.stop();
            }
        }

    }

    public void setPause() {
        // Clears the pause flag, so the next play that ends reports completion again.
        isPause = false;
    }

    public void stopPlay() {
        // The loop notices this only between chunks, so the current chunk still reaches the player
        // first.
        canPlay = false;
        if (soundPlayer != null) {
            soundPlayer.stop();
        }
    }

    public void deleteAllData() {
        clear();
    }

    public int getSessionId() {
        // soundPlayer is only non-null while a play thread is running, so without mediaPlayer this
        // must be called during playback.
        if (mediaPlayer != null) {
            return mediaPlayer.getSessionId();
        } else {
            return soundPlayer.getSessionId();
        }
    }

    public void toMp3File() {
        // Flags are reset before a possibly deferred start so isMp3Done reads false until this
        // conversion finishes.
        mp3HasDone = false;
        doNotStop = true;
        if (soundRecorder.isRecordDone()) {
            toMp3FileGo();
        } else {
            soundRecorder.setOnStartMp3SignalCallback(new OnCompleteCallback() {
                @Override
                public void callback() {
                    toMp3FileGo();
                }
            });
        }
    }

    private void toMp3FileGo() {
        // filePath still equal to the raw recording means no effect was chosen, so the basic
        // output is converted and filePath is changed to it.
        if (filePath.equals(filePathBase)) {
            filePath = soundRecorder.basicMp3FileOP.getFileOutputPath();
        }
        // Each call gets a new MP3 path, which getFilePath then returns.
        mp3FilePath = new FileNameBuilder().getMP3FilePath();
        final SoundRealTimeConversion toMP3File = new SoundRealTimeConversion();
        toMP3File.setOutputFilePath(mp3FilePath, 0);
        // A reader of its own, on the file chosen now, so playback can go on beside it.
        final FileOperations mp3Reader = new FileOperations();
        mp3Reader.setFileInputPath(filePath);
        Thread convertThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Ends on end of file or when stopToMp3 clears doNotStop; either way the output is
                // closed and mp3HasDone set.
                while (doNotStop) {
                    byte[] nextData = mp3Reader.readFromFile();
                    if (nextData == null) {
                        break;
                    }
                    toMP3File.output(nextData, 0);
                }
                toMP3File.closeAll(0);
                // Set before the callback so a callback that checks isMp3Done sees true.
                mp3HasDone = true;
                if (mp3DoneCallback != null) {
                    mp3DoneCallback.callback();
                }
                mp3Reader.closeInputFile();
                // The MP3 is registered for deletion on exit through the shared reader object.
                fileOperations.deleteWhenExit(mp3FilePath);
            }
        });
        convertThread.start();
    }

    public boolean isRecordDone() {
        return soundRecorder.isRecordDone();
    }

    public boolean isPlaying() {
        return canPlay;
    }

    public boolean isMp3Done() {
        return mp3HasDone;
    }

    public void setMp3DoneCallback(OnCompleteCallback callback) {
        this.mp3DoneCallback = callback;
    }

    public void removeMp3DoneCallback() {
        this.mp3DoneCallback = null;
    }

    /**
     * These delegates all require soundRecorder to exist, i.e. record or needTest has run.
     */
    public void setRecordDone(boolean isRecordDone) {
        soundRecorder.setRecordDone(isRecordDone);
    }

    public boolean isCanChange() {
        return soundRecorder.isCanChange();
    }

    public void setCanChange(boolean canChange) {
        soundRecorder.setCanChange(canChange);
    }

    public void setOnRecordDoneCallback(OnCompleteCallback callback) {
        soundRecorder.setOnRecordDoneCallback(callback);
    }

    public void setOnFemaleDoneCallback(OnCompleteCallback callback) {
        soundRecorder.setFemaleDoneCallback(callback);
    }

    public void stopToMp3() {
        // Takes effect at the conversion loop's next chunk, after which the partial MP3 is still
        // closed.
        doNotStop = false;
    }

    public void stopWriteToFileNow(OnCompleteCallback onCompleteCallback) {
        soundRecorder.stopWriteToFileNow(onCompleteCallback);
    }
    public void setOnRecordInitError(OnCompleteCallback onRecordInitError) {
        this.onRecordInitError = onRecordInitError;
    }
    public boolean hasRecordPermission() {
        return soundRecorder.hasRecordPermission();
    }

    class Hand extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (onCompleteCallback != null) {
                onCompleteCallback.callback();
            }
        }
    }
}
