/*
 * Checks LittleEndian's effects on blocks of samples, each turned back into samples by
 * ArrayListTransformations. Basic returns the input as little-endian bytes, the male and squeeze
 * effects shift pitch and keep length, Valley echoes across blocks and clips at full scale, and
 * all effects but Female differ. LittleEndian.initUtil is called before the Valley runs and before
 * each effect in the all-effects loop. The last test uses SoundService's mic test to set a noise
 * floor, then checks what Basic does to frames at and above it.
 */
package com.soldevia.voisky;

import static com.soldevia.voisky.RecordScreen.tone;
import static com.soldevia.voisky.RecordScreen.zeroCrossings;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elranor.soldevia.util.ArrayListTransformations;
import com.elranor.soldevia.util.LittleEndian;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SoundEffectTest {
    private final LittleEndian littleEndian = new LittleEndian(null, null);

    /**
     * Runs one effect by its value and decodes the returned bytes into samples that can be
     * compared.
     */
    private short[] process(short[] samples, Configuration.AvailableFx fx) {
        return new ArrayListTransformations().byteArrayToShortArray(
                littleEndian.processShort(samples, fx.getValue(), samples.length));
    }

    @Test
    public void basicGivesTheInputBackAsLittleEndianBytes() {
        short[] input = {0, 1, -1, 0x1234, -32768, 32767};
        byte[] bytes = littleEndian.processShort(input, Configuration.AvailableFx.Basic.getValue(), input.length);

        // Basic gives each sample back as two bytes, low byte first.
        assertArrayEquals(new byte[]{0, 0, 1, 0, -1, -1, 0x34, 0x12, 0, -128, -1, 127}, bytes);
    }

    @Test
    public void pitchGoesDownForMaleAndUpForSqueezeWithTheLengthKept() {
        short[] input = tone(16000, 200, 8000);
        short[] male = process(input, Configuration.AvailableFx.LowPitchShift);
        short[] squeeze = process(input, Configuration.AvailableFx.Squeeze);

        int before = zeroCrossings(input, 4000, 16000);
        assertEquals(input.length, male.length);
        assertEquals(input.length, squeeze.length);
        // Crossings measure pitch: male must fall below 0.8 of the input's count, and squeeze must
        // rise above 1.5 times it.
        assertTrue(zeroCrossings(male, 4000, 16000) < before * 0.8);
        assertTrue(zeroCrossings(squeeze, 4000, 16000) > before * 1.5);
    }

    @Test
    public void valleyEchoesAfterTheInputFallsSilentAndIntoTheNextBlock() {
        LittleEndian.initUtil();
        short[] first = new short[8000];
        // 2000 samples of tone followed by 6000 of silence.
        System.arraycopy(tone(2000, 300, 8000), 0, first, 0, 2000);
        short[] echo = process(first, Configuration.AvailableFx.Valley);
        short[] next = process(new short[8000], Configuration.AvailableFx.Valley);

        // Samples 2000 to 4800 must be exactly silent, then an echo above 3000 appears between
        // 4800 and 6800. An all-silent next block must still carry echo above 1000 between 1600
        // and 3600.
        assertTrue(peak(echo, 4800, 6800) > 3000);
        assertEquals(0, peak(echo, 2000, 4800));
        assertTrue(peak(next, 1600, 3600) > 1000);
    }

    @Test
    public void elevenEffectsAllSoundDifferent() {
        short[] input = tone(16000, 180, 6000);
        short[][] outputs = new short[11][];
        int n = 0;
        // The eleven slots must match the number of effects other than Female, or the array
        // overflows or leaves null entries that compare equal.
        for (Configuration.AvailableFx fx : Configuration.AvailableFx.values()) {
            if (fx != Configuration.AvailableFx.Female) {
                LittleEndian.initUtil();
                outputs[n++] = process(input, fx);
            }
        }
        for (int i = 0; i < outputs.length; i++) {
            for (int j = i + 1; j < outputs.length; j++) {
                assertFalse(i + " and " + j, Arrays.equals(outputs[i], outputs[j]));
            }
        }
    }

    @Test
    public void aFullScaleInputIsClippedNotWrapped() {
        LittleEndian.initUtil();
        short[] input = new short[9600];
        Arrays.fill(input, (short) 32767);
        short[] output = process(input, Configuration.AvailableFx.Valley);

        // The constant full-scale input must come out at 32767 by sample 9000, held at the top of
        // the short range and not wrapped to a negative value.
        assertEquals(32767, output[9000]);
    }

    @Test
    public void theMicTestSilencesFramesAtTheRoomsLevel() {
        short[] quiet = new short[320];
        short[] loud = new short[320];
        for (int i = 0; i < quiet.length; i++) {
            // Signs alternate in a one-up, two-down pattern at 100, the noise microphone's level,
            // and at 1000, ten times that.
            quiet[i] = (short) (i % 3 == 0 ? 100 : -100);
            loud[i] = (short) (i % 3 == 0 ? 1000 : -1000);
        }
        ShadowAudioRecord.setSource(new RecordScreen.Microphone(100, true));
        try {
            new SoundService(null, RuntimeEnvironment.getApplication()).needTest();
            // The mic test reads the real-time-paced microphone, so the check is polled until the
            // quiet frame comes back silent, while the loud frame passes unchanged.
            RecordScreen.waitFor(() -> peak(process(quiet, Configuration.AvailableFx.Basic), 0, 320) == 0,
                    "the noise floor");
            assertArrayEquals(loud, process(loud, Configuration.AvailableFx.Basic));
        } finally {
            // An empty side array is set in finally, so the floor is cleared even if a check
            // fails, and after it the quiet frame passes through unchanged.
            LittleEndian.setSideShort(new short[0]);
        }
        assertArrayEquals(quiet, process(quiet, Configuration.AvailableFx.Basic));
    }

    private static int peak(short[] samples, int from, int to) {
        int peak = 0;
        for (int i = from; i < to; i++) {
            peak = Math.max(peak, Math.abs(samples[i]));
        }
        return peak;
    }
}
