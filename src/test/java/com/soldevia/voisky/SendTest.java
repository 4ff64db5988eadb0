/*
 * Records a 1.5 s take, chooses the voice behind six_img, sends it, and checks the share intent: a
 * send action for a fixed messaging package, with an audio/mpeg file URI ending in .mp3. Another
 * voice is clicked while the MP3 is being made. The MP3 is decoded back to WAV through the jump3r
 * command-line entry and compared with the autobot and male WAV files by length and zero-crossing
 * rate.
 */
package com.soldevia.voisky;

import static com.soldevia.voisky.RecordScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import de.sciss.jump3r.Main;

@RunWith(RobolectricTestRunner.class)
public class SendTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void sendHandsTheChosenVoiceToMessengerAsAnMp3() throws Exception {
        RecordScreen screen = new RecordScreen();
        screen.recordTake(1500);
        screen.view(R.id.six_img).performClick();
        File autobot = new File(screen.recorder().autobotOP.getFileOutputPath());
        File male = new File(screen.recorder().lowPitchShiftOP.getFileOutputPath());

        // sent while the voice plays, and another voice played while the MP3 is made
        screen.view(R.id.play_send).performClick();
        screen.view(R.id.two_img).performClick();
        ShadowActivity activity = shadowOf(screen.controller.get());
        ShadowActivity.IntentForResult[] sent = new ShadowActivity.IntentForResult[1];
        // Polls until the activity records an intent started for a result, and the one-slot array
        // lets the lambda hand that intent out.
        waitFor(() -> (sent[0] = activity.getNextStartedActivityForResult()) != null, "the share");

        Intent intent = sent[0].intent;
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("com.facebook.orca", intent.getPackage());
        assertEquals("audio/mpeg", intent.getType());
        Uri stream = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("file", stream.getScheme());
        assertTrue(stream.getPath().endsWith(".mp3"));
        File decoded = folder.newFile("decoded.wav");
        new Main().run(new String[]{"--decode", stream.getPath(), decoded.getPath()});
        // Seconds are the data bytes after the 44-byte header, two per sample, divided by
        // Configuration.sampleRate. The MP3 must last within 0.2 s of the take and longer than 1
        // s.
        double seconds = (decoded.length() - 44) / 2.0 / Configuration.sampleRate;
        double takeSeconds = (autobot.length() - 44) / 2.0 / Configuration.sampleRate;
        assertTrue(seconds + " s of " + takeSeconds, Math.abs(seconds - takeSeconds) < 0.2 && seconds > 1);
        double crossings = crossingRate(decoded);
        // The sent sound must be closer in crossing rate to autobot than to male, so the click
        // made during conversion did not change what was sent.
        assertTrue(Math.abs(crossings - crossingRate(autobot)) < Math.abs(crossings - crossingRate(male)));
    }

    private static double crossingRate(File wav) {
        // the 44-byte header is the first 22 samples
        short[] samples = new FileOperations().openPcmFile(wav.getPath());
        // Dividing by the number of samples scanned turns the count into a rate, so files of
        // different lengths can be compared.
        return RecordScreen.zeroCrossings(samples, 22, samples.length) / (double) (samples.length - 22);
    }
}
