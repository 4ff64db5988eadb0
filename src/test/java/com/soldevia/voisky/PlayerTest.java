/*
 * Checks that both players can play again after stop: SoundPlayer with an in-memory PCM tone, and
 * NotInPcmFormatPlayer with a file path whose MediaPlayer is shadowed.
 */
package com.soldevia.voisky;

import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    @Test
    public void aStoppedSoundPlayerPlaysTheNextBuffer() {
        short[] tone = RecordScreen.tone(512, 440, 8000);
        SoundPlayer player = new SoundPlayer();
        player.play(tone);
        player.stop();

        player.play(tone);
        // only a track that plays can be paused and stopped
        player.pause();
        player.stop();
    }

    @Test
    public void aStoppedMediaPlayerPlaysTheNextSound() {
        List<MediaPlayer> made = new ArrayList<>();
        // Each MediaPlayer created is recorded and set to emulate invalid-state errors, so a call
        // in a wrong state fails as it would on a device. The last one created is the one that
        // must be playing.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> {
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            made.add(mediaPlayer);
        });
        String path = Configuration.musicPath + "/take.mp3";
        // Registers a 1000 ms length and no preparation delay for the path, so the shadow can
        // prepare it without a real file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
        NotInPcmFormatPlayer player = new NotInPcmFormatPlayer(path);
        player.play();
        player.stop();

        player.setSoundPath(path);
        player.play();
        assertTrue(made.get(made.size() - 1).isPlaying());
    }
}
