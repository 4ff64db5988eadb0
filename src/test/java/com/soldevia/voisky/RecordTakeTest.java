/*
 * End-to-end tests of a take on the record screen, driven through RecordScreen in real time:
 * holding the mic, the effect buttons, short presses, cancel and leaving the screen. Direct checks
 * of FileOperations, the level ring and the Female effect are included too. Results are read from
 * disk: WAV header sizes, whether files still exist after a drop, and PCM bytes in little-endian
 * order.
 */
package com.soldevia.voisky;

import static com.soldevia.voisky.RecordScreen.field;
import static com.soldevia.voisky.RecordScreen.pass;
import static com.soldevia.voisky.RecordScreen.tone;
import static com.soldevia.voisky.RecordScreen.waitFor;
import static com.soldevia.voisky.RecordScreen.zeroCrossings;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioRecord;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elranor.soldevia.util.ChangeGender;
import com.soldevia.voisky.UI.RecordButtonAnim;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecordTakeTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets its own freshly set-up
     * activity and microphone.
     */
    private final RecordScreen screen = new RecordScreen();

    /**
     * Used after both cancel and a too-short press, which must end in the same state.
     */
    private void assertDroppedWithTheRecordControlsBack(List<String> take) {
        for (String path : take) {
            assertFalse(path, new File(path).exists());
        }
        assertEquals(View.VISIBLE, screen.view(R.id.mic1).getVisibility());
        assertEquals(View.INVISIBLE, screen.view(R.id.play_btn).getVisibility());
        assertEquals(View.INVISIBLE, screen.view(R.id.cancel).getVisibility());
        assertEquals("0s", ((TextView) screen.view(R.id.recordTime)).getText().toString());
    }

    @Test
    public void holdingTheMicRecordsATakeIntoFinishedWavFiles() throws Exception {
        screen.touchMic(MotionEvent.ACTION_DOWN);
        // 900 ms of holding is past the half-second minimum, so the timer must already show at
        // least 0.5s, with one decimal.
        pass(900);
        assertTrue(screen.view(R.id.mic1).isSelected());
        String shown = ((TextView) screen.view(R.id.recordTime)).getText().toString();
        assertTrue(shown, shown.matches("\\d+\\.\\ds") && Float.parseFloat(shown.replace("s", "")) >= 0.5f);
        screen.touchMic(MotionEvent.ACTION_UP);

        assertFalse(screen.view(R.id.mic1).isSelected());
        for (int id : new int[]{R.id.play_btn, R.id.cancel, R.id.play_send}) {
            assertEquals(View.VISIBLE, screen.view(id).getVisibility());
        }
        assertEquals(View.INVISIBLE, screen.view(R.id.mic1).getVisibility());
        // The controls switch as soon as the mic is released, but the files finish later, so this
        // wait must come before any file is read.
        screen.waitForTake();
        // the read under way when the mic is let go reaches the effects too
        assertEquals(new File(screen.recorder().getRecordPath()).length(),
                new File(screen.recorder().basicMp3FileOP.getFileOutputPath()).length());
        List<String> take = screen.takeFiles();
        // Fourteen distinct files are opened per take. The test file is taken out, and only the
        // rest are then checked as WAV files.
        assertEquals(14, new HashSet<>(take).size());
        take.remove(screen.recorder().testFileOP.getFileOutputPath());
        for (String path : take) {
            try (RandomAccessFile wav = new RandomAccessFile(path, "r")) {
                // The header is 44 bytes. The RIFF size at offset 4 counts all but the first 8
                // bytes, and the data size at 40 counts all but the header. For example, a
                // 20044-byte file must hold 20036 and 20000.
                ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
                wav.readFully(header.array());
                // More than 16000 data bytes, so each file holds audio from the held time and not
                // just a header.
                assertTrue(path, wav.length() > 44 + 16000);
                assertEquals(path, wav.length() - 8, header.getInt(4));
                assertEquals(path, wav.length() - 44, header.getInt(40));
            }
        }
    }

    @Test
    public void anEffectPlaysItsOwnFileAndPlaysAgain() {
        // recordTake returns only once the files are written, so the effect buttons act on a
        // finished take.
        screen.recordTake(800);
        SoundRecorder recorder = screen.recorder();

        // two_img chooses the male voice: its mark shows, the first mark hides, and the service is
        // set to the low-pitch file.
        screen.view(R.id.two_img).performClick();
        assertEquals(View.VISIBLE, screen.view(R.id.two_choose).getVisibility());
        assertEquals(View.INVISIBLE, screen.view(R.id.one_choose).getVisibility());
        assertEquals(recorder.lowPitchShiftOP.getFileOutputPath(), screen.service().getWavFilePath());
        // isPlaying must drop back to false on its own when the file ends.
        waitFor(() -> !(Boolean) field(screen.fragment, "isPlaying"), "the male voice to play out");

        screen.view(R.id.three_img).performClick();
        assertEquals(recorder.femaleFileOP.getFileOutputPath(), screen.service().getWavFilePath());
        assertTrue((Boolean) field(screen.fragment, "isPlaying"));
        waitFor(() -> !(Boolean) field(screen.fragment, "isPlaying"), "the female voice to play out");

        // play_btn replays the voice chosen last, here the female file, and the service stays on
        // that path afterwards.
        screen.view(R.id.play_btn).performClick();
        assertTrue((Boolean) field(screen.fragment, "isPlaying"));
        waitFor(() -> !(Boolean) field(screen.fragment, "isPlaying"), "the replay");
        assertFalse(screen.service().isPlaying());
        assertEquals(recorder.femaleFileOP.getFileOutputPath(), screen.service().getWavFilePath());
    }

    @Test
    public void aPressShorterThanHalfASecondIsDropped() {
        // The press is released straight away, far under half a second.
        screen.touchMic(MotionEvent.ACTION_DOWN);
        // Paths are taken right after the press, before the drop deletes the files.
        List<String> take = screen.takeFiles();
        // The poll thread is kept now so the test can check later that it ends after the drop.
        Thread cancelPoll = (Thread) field(screen.fragment, "touchPollThread");
        screen.touchMic(MotionEvent.ACTION_UP);
        assertEquals(screen.fragment.getString(R.string.record_less), ShadowToast.getTextOfLatestToast());

        // Runs the main thread's queued work for 1.5 s before the files and controls are checked.
        pass(1500);
        assertDroppedWithTheRecordControlsBack(take);
        waitFor(() -> !cancelPoll.isAlive(), "the cancel poll to end");
    }

    @Test
    public void aFileDroppedBeforeItsWriterClosesItStaysGone() {
        // a short press deletes the take while its writers may still be closing their files
        FileOperations wav = new FileOperations();
        wav.fileOutputInit();
        wav.writeToFile(new byte[64]);
        // A separate FileOperations given only the path deletes the file between the write and the
        // close, and the close must not bring the file back.
        new FileOperations().deleteFileNow(wav.getFileOutputPath());
        wav.closeOutputFile();
        assertFalse(new File(wav.getFileOutputPath()).exists());
    }

    @Test
    public void lettingGoOfAMicThatIsNoLongerInitializedStillEndsTheTake() {
        screen.touchMic(MotionEvent.ACTION_DOWN);
        // the device drops the microphone, as one that failed to initialise
        ReflectionHelpers.setField(field(screen.recorder(), "audioRecord"), "mState", AudioRecord.STATE_UNINITIALIZED);
        pass(700);
        screen.touchMic(MotionEvent.ACTION_UP);

        screen.waitForTake();
    }

    @Test
    public void theLevelRingMovesOncePerFrameHoweverOftenTheLevelIsSet() {
        int[] moves = {0};
        // Counts its setLayoutParams calls, each of which is one move of the ring.
        ImageView ring = new ImageView(screen.controller.get()) {
            @Override
            public void setLayoutParams(ViewGroup.LayoutParams params) {
                moves[0]++;
                super.setLayoutParams(params);
            }
        };
        RecordButtonAnim anim = new RecordButtonAnim((ImageView) screen.view(R.id.mic1), ring,
                (ImageView) screen.view(R.id.mic3));
        // Six level updates are sent before any frame runs.
        for (int i = 0; i < 6; i++) {
            anim.setProgress(50);
        }
        // The first frame takes up the six updates. The count is then reset, so only the next
        // frame is measured, and it must move the ring exactly once.
        shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
        moves[0] = 0;
        shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
        assertEquals(1, moves[0]);
    }

    @Test
    public void cancelDropsTheTakeAndBringsBackTheRecordControls() {
        screen.recordTake(700);
        List<String> take = screen.takeFiles();
        screen.view(R.id.cancel).performClick();

        assertDroppedWithTheRecordControlsBack(take);
        // isRecord is false, so no take is left marked as recording.
        assertFalse((Boolean) field(screen.fragment, "isRecord"));
    }

    @Test
    public void leavingTheScreenDeletesTheTake() {
        screen.recordTake(700);
        List<String> take = screen.takeFiles();
        // Winding the activity down to destroy must delete every file the take opened.
        screen.controller.pause().stop().destroy();

        for (String path : take) {
            assertFalse(path, new File(path).exists());
        }
    }

    @Test
    public void pcmFilesAreSavedByTheTimeAndReadBack() throws Exception {
        // Covers zero, both signs and the two extreme short values.
        short[] audio = {0, 1, -1, 0x1234, -32768, 32767};
        String path = new FileOperations().savePcmFile(audio);

        // The name is 14 digits followed by .pcm.
        assertTrue(new File(path).getName().matches("\\d{14}\\.pcm"));
        // Each sample is two bytes with the low byte first: 0x1234 gives 0x34, 0x12, and -32768
        // gives 0, -128.
        assertArrayEquals(new byte[]{0, 0, 1, 0, -1, -1, 0x34, 0x12, 0, -128, -1, 127},
                Files.readAllBytes(new File(path).toPath()));
        assertArrayEquals(audio, new FileOperations().openPcmFile(path));
        // A file that is not there gives null instead of throwing.
        assertNull(new FileOperations().openPcmFile(path + ".missing"));
    }

    @Test
    public void femaleRaisesThePitchKeepsTheLengthAndStartsAfreshAtPositionZero() {
        // processShort is given 16000 as its rate, so its window is 16000 / 25 = 640 samples and
        // its line is 1280.
        short[] input = tone(16000, 200, 8000);
        short[] female = ChangeGender.processShort(input, 16000, 16000, 0);
        assertEquals(16000, female.length);
        // Zero crossings from sample 4000 on, past the start-up, measure pitch. A 1.5 rise gives a
        // ratio near 1.5, allowed between 1.35 and 1.65.
        double ratio = zeroCrossings(female, 4000, 16000) / (double) zeroCrossings(input, 4000, 16000);
        assertTrue(ratio > 1.35 && ratio < 1.65);

        short[] silence = new short[400];
        // Position 1 carries on with a line still holding the tone, so silence in gives sound out.
        // Position 0 clears the line, so silence stays silence.
        short[] carried = ChangeGender.processShort(silence, 400, 16000, 1);
        short[] fresh = ChangeGender.processShort(silence, 400, 16000, 0);
        assertFalse(Arrays.equals(silence, carried));
        assertArrayEquals(silence, fresh);
    }
}
