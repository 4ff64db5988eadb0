package com.soldevia.voisky;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

/** The app started as the device would, its record screen driven as a user would. */
class RecordScreen {
    final ActivityController<HomeActivity> controller;
    final HomeActivity.PlaceholderFragment fragment;

    RecordScreen() {
        // Frames come when the clock reaches them, not all at once: the level meter's animator runs two minutes.
        ShadowChoreographer.setPaused(true);
        ShadowAudioRecord.setSource(new Microphone(8000, false));
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        fragment = (HomeActivity.PlaceholderFragment) controller.get().getFragmentManager()
                .findFragmentById(R.id.container);
    }

    View view(int id) {
        return fragment.getView().findViewById(id);
    }

    void touchMic(int action) {
        view(R.id.mic1).dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 0, 0, 0));
    }

    /** Holds mic1 for millis and lets go, then waits until the take's files are written. */
    void recordTake(long millis) {
        touchMic(MotionEvent.ACTION_DOWN);
        pass(millis);
        touchMic(MotionEvent.ACTION_UP);
        waitForTake();
    }

    /** Until the plain take is closed and every effect's writer is done. */
    void waitForTake() {
        waitFor(() -> (Boolean) field(fragment, "isWriteOver") && (Boolean) field(fragment, "isFemaleWriteOver")
                && service().getWavFilePath() != null, "the take's files");
    }

    /** Every file that the take opened. */
    List<String> takeFiles() {
        SoundRecorder recorder = recorder();
        List<String> paths = new ArrayList<>();
        for (Field field : SoundRecorder.class.getFields()) {
            if (field.getType() == FileOperations.class) {
                String path = ((FileOperations) field(recorder, field.getName())).getFileOutputPath();
                if (path != null) paths.add(path);
            }
        }
        return paths;
    }

    SoundService service() {
        return (SoundService) field(fragment, "soundService");
    }

    SoundRecorder recorder() {
        return (SoundRecorder) field(service(), "soundRecorder");
    }

    /** Lets millis of real time pass, the device's clock kept in step, running what the main thread is sent. */
    static void pass(long millis) {
        long last = System.currentTimeMillis();
        for (long end = last + millis; last < end; ) {
            sleep(20);
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
        }
    }

    static void waitFor(BooleanSupplier condition, String what) {
        boolean met = condition.getAsBoolean();
        for (int i = 0; i < 1000 && !met; i++) {
            pass(20);
            met = condition.getAsBoolean();
        }
        assertTrue("waited for " + what, met);
    }

    static Object field(Object owner, String name) {
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                // declared further up
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    static int zeroCrossings(short[] samples, int from, int to) {
        int count = 0;
        for (int i = from + 1; i < to; i++) {
            if ((samples[i - 1] < 0) != (samples[i] < 0)) count++;
        }
        return count;
    }

    static short[] tone(int count, double hz, int amplitude) {
        short[] samples = new short[count];
        for (int i = 0; i < count; i++) {
            samples[i] = (short) Math.round(amplitude * Math.sin(2 * Math.PI * hz * i / Configuration.sampleRate));
        }
        return samples;
    }

    /**
     * A microphone paced to real time: a 220 Hz voice, or noise of a fixed level with random signs.
     */
    static class Microphone implements ShadowAudioRecord.AudioRecordSource {
        private final int amplitude;
        private final boolean noise;
        private final Random random = new Random(7);
        private long position = 0;

        Microphone(int amplitude, boolean noise) {
            this.amplitude = amplitude;
            this.noise = noise;
        }

        @Override
        public int readInShortArray(short[] data, int offset, int size, boolean isBlocking) {
            sleep(size * 1000L / Configuration.sampleRate);
            for (int i = 0; i < size; i++, position++) {
                data[offset + i] = (short) (noise ? (random.nextBoolean() ? amplitude : -amplitude)
                        : Math.round(amplitude * Math.sin(2 * Math.PI * 220 * position / Configuration.sampleRate)));
            }
            return size;
        }
    }
}
