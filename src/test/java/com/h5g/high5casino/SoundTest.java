/*
 * Tests the sound banks and voices against Robolectric's media shadows. setUp builds the activity,
 * keys each data source by its offset in the apk, gives every player a 1000 ms duration with no
 * preparation delay, collects each player created, and shuts Sound down so that banks and voices
 * from earlier tests are gone. Lengths come from the duration metadata that the sound() helpers
 * register. Sound ids carry the bank number above the low twelve bits, so bank 1's first sound is
 * 0x1001.
 */
package com.h5g.high5casino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;

import com.h5g.ugplib.log.Log;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/** The sounds are test assets (src/test/assets): BELL.MP3 = 0001.MP3 (432 ms), CHIME.MP4 = 0002.MP4 (250 ms). */
@RunWith(RobolectricTestRunner.class)
public class SoundTest {
    private final List<MediaPlayer> players = new ArrayList<>();
    private High5CasinoRealSlots activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(High5CasinoRealSlots.class).setup().get();
        // The shadows know a sound by a key: here its offset in the resource apk (0 for a file).
        DataSource.setFileDescriptorTransform((fd, offset) -> "@" + offset);
        // This duration is what the players report. GetLength uses the metadata durations
        // registered by sound() instead.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        Sound.Shutdown();
    }

    private DataSource sound(String asset, int ms) throws Exception {
        // Builds the same "@offset" key the transform gives, so the shadow matches this source
        // with what Sound opens.
        return sound(DataSource.toDataSource("@" + activity.getAssets().openFd(asset).getStartOffset()), ms);
    }

    private static DataSource sound(DataSource source, int ms) {
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + ms);
        return source;
    }

    private MediaPlayer lastPlayer() {
        return players.get(players.size() - 1);
    }

    @Test
    public void soundListBankPlaysLoopsPausesSeeksAndStops() throws Exception {
        // Both durations must be registered before LoadAssets, which reads the lengths while
        // loading.
        sound("SOUNDS/0001.MP3", 432);
        DataSource mp4 = sound("SOUNDS/0002.MP4", 250);
        Sound.LoadAssets("RO/SOUNDS", 2, 0, 1);
        assertEquals(432f, Sound.GetLength(1), 0);
        assertEquals(250f, Sound.GetLength(2), 0);

        // Voice 3 plays sound 2 with looping on. The idle lets the asynchronous preparation finish
        // and start the player.
        Sound.Play(3, 2, 1);
        idleMainLooper();
        MediaPlayer player = lastPlayer();
        assertEquals(mp4, shadowOf(player).getDataSource());
        assertTrue(player.isLooping());
        assertEquals(1, Sound.IsPlaying(3));
        Sound.SetPosition(3, 200);
        idleMainLooper();
        assertEquals(200, Sound.GetPosition(3));
        Sound.soundPause(3, true);
        assertTrue(Sound.soundGetPause(3));
        // The test expects position 0 to be reported while paused.
        assertEquals(0, Sound.GetPosition(3));
        Sound.soundPause(3, false);
        assertEquals(1, Sound.IsPlaying(3));

        Sound.SetVolume(3, 0.5f);
        assertEquals(0.5f, shadowOf(player).getLeftVolume(), 0);
        Sound.MuteAll();
        assertTrue(Sound.IsMuted());
        assertEquals(0f, shadowOf(player).getLeftVolume(), 0);
        Sound.UnmuteAll();
        assertFalse(Sound.IsMuted());
        // Unmuting restores full volume 1, not the 0.5 set earlier.
        assertEquals(1f, shadowOf(player).getLeftVolume(), 0);

        Sound.Stop(3);
        assertEquals(0, Sound.IsPlaying(3));
        assertFalse(Sound.soundGetPause(3));
        Sound.UnloadAssets(0);
        assertEquals(0f, Sound.GetLength(1), 0);
    }

    @Test
    public void withoutSoundListTheBankTakesTheFolderSounds() throws Exception {
        sound("FX/BELL.MP3", 432);
        DataSource chime = sound("FX/CHIME.MP4", 250);
        Sound.LoadAssets("RO/FX", 2, 1, 1);
        // Without a sound list, bank 1 takes BELL as its first sound and CHIME as its second.
        assertEquals(432f, Sound.GetLength(0x1001), 0);
        assertEquals(250f, Sound.GetLength(0x1002), 0);

        Sound.Play(4, 0x1002, 0);
        idleMainLooper();
        assertEquals(chime, shadowOf(lastPlayer()).getDataSource());
        // A loop value of 0 leaves the player not looping.
        assertFalse(lastPlayer().isLooping());
        assertEquals(1, Sound.IsPlaying(4));
    }

    @Test
    public void writableBankPlaysFromTheFilesFolder() throws Exception {
        File bank = new File(activity.getFilesDir(), "DL");
        bank.mkdirs();
        // An empty list file is enough for the copied 0001.MP4 to be loaded as bank 2's first
        // sound, 0x2001.
        new File(bank, "SOUNDLST.TXT").createNewFile();
        try (InputStream in = activity.getAssets().open("SOUNDS/0002.MP4");
             FileOutputStream out = new FileOutputStream(new File(bank, "0001.MP4"))) {
            in.transferTo(out);
        }
        // Files have offset 0, so the file source is keyed "@0".
        DataSource file = sound(DataSource.toDataSource("@0"), 250);
        Sound.LoadAssets("DL", 1, 2, 1);
        assertEquals(250f, Sound.GetLength(0x2001), 0);

        Sound.Play(5, 0x2001, 0);
        idleMainLooper();
        assertEquals(file, shadowOf(lastPlayer()).getDataSource());
        assertEquals(1, Sound.IsPlaying(5));
        assertTrue(High5CasinoRealSlots.IsRWDir());
    }

    @Test
    public void writableSoundWithoutDurationLoadsWithLengthZero() throws Exception {
        File bank = new File(activity.getFilesDir(), "NODUR");
        bank.mkdirs();
        new File(bank, "SOUNDLST.TXT").createNewFile();
        // An empty file has no duration, and the sound still loads with length 0.
        new File(bank, "0001.MP4").createNewFile();
        Sound.LoadAssets("NODUR", 1, 2, 1);
        assertEquals(0f, Sound.GetLength(0x2001), 0);
    }

    @Test
    public void soundsPlayedWhileMutedStartSilent() throws Exception {
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            players.add(player);
            // Without this, a new player's volume would already be whatever the shadow starts
            // with, and the check would not show that Sound silences it.
            player.setVolume(1f, 1f); // a new player's own volume, as on a device
        });
        Sound.LoadAssets("RO/SOUNDS", 1, 0, 1);
        Sound.MuteAll();
        Sound.Play(10, 1, 0);
        assertEquals(0f, shadowOf(lastPlayer()).getLeftVolume(), 0);
        // Mute is static, so it is undone for later tests.
        Sound.UnmuteAll();
    }

    @Test
    public void pauseWhilePreparingIsAppliedOnceStarted() throws Exception {
        Sound.LoadAssets("RO/SOUNDS", 1, 0, 1);
        Sound.Play(6, 1, 0);
        // The pause comes before the idle, so the player is still preparing. The test expects it
        // to stay paused once preparation finishes.
        Sound.soundPause(6, true);
        idleMainLooper();
        assertEquals(0, Sound.IsPlaying(6));
        assertTrue(Sound.soundGetPause(6));
        Sound.soundPause(6, false);
        assertEquals(1, Sound.IsPlaying(6));
    }

    @Test
    public void errorOnAPlayingVoiceReachesTheErrorListener() throws Exception {
        // Turns logging on so the error listener's message reaches ShadowLog under its tag.
        Log.init(true);
        Sound.LoadAssets("RO/SOUNDS", 1, 0, 1);
        Sound.Play(9, 1, 0);
        idleMainLooper();
        // 100 is MEDIA_ERROR_SERVER_DIED, and the log shows both codes as given.
        shadowOf(lastPlayer()).invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, -1);
        assertEquals("what = 100, extra = -1", ShadowLog.getLogsForTag("[Sound.java/onError()]:").get(0).msg);
    }

    @Test
    public void reloadedBankPlaysItsNewSounds() throws Exception {
        Sound.LoadAssets("RO/FX", 1, 0, 1);
        Sound.UnloadAssets(0);
        DataSource mp3 = sound("SOUNDS/0001.MP3", 432);
        Sound.LoadAssets("RO/SOUNDS", 1, 0, 1);
        // Id 1 must play the newly loaded 0001.MP3, not the BELL that was first in the unloaded
        // bank.
        Sound.Play(7, 1, 0);
        assertEquals(mp3, shadowOf(lastPlayer()).getDataSource());
    }

    @Test
    public void idsOutsideTheLoadedBanksGiveNoSound() throws Exception {
        Sound.LoadAssets("RO/SOUNDS", 1, 0, 1);
        assertEquals(0f, Sound.GetLength(2), 0);
        assertEquals(0f, Sound.GetLength(0x4001), 0);
        // Sound 2 is not in a one-sound bank, and voice 16 gets no player even for a loaded sound,
        // so no player is created for either.
        Sound.Play(8, 2, 0);
        Sound.Play(16, 1, 0);
        assertTrue(players.isEmpty());
        Sound.Shutdown();
        assertEquals(0f, Sound.GetLength(1), 0);
    }
}
