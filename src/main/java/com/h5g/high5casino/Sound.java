/*
 * Plays sounds through up to 16 MediaPlayer voices, finding each sound by an id whose bits above
 * the low 12 pick one of 4 banks and whose low 12 bits pick a numbered sound in that bank.
 * LoadAssets must run for a bank first. It records the bank's root path and count, the file names
 * when no SOUNDLST.TXT exists, and each sound's duration in milliseconds. Play rebuilds the same
 * path, replaces the voice's player and prepares it asynchronously. The shared s_sound listener
 * then starts the player in onPrepared and applies any pause queued while it was preparing. All
 * state is static.
 */
package com.h5g.high5casino;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.h5g.ugplib.log.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class Sound implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {
    private static final String TAG = "[Sound.java]:";

    private static final int SOUND_MAX_VOICES = 16;
    /**
     * Voice slots indexed by the d argument of Play and the other voice methods; a null slot has
     * no player, and Play replaces whatever player the slot already holds.
     */
    private static MediaPlayer s_mediaPlayer[] = new MediaPlayer[SOUND_MAX_VOICES];
    /**
     * Marks a voice whose current player has reached onPrepared; Play clears it for every new
     * player.
     */
    private static boolean s_soundPrepared[] = new boolean[SOUND_MAX_VOICES];
    /**
     * Records a pause requested before the player was prepared, so onPrepared can apply it right
     * after starting.
     */
    private static boolean s_queuedPause[] = new boolean[SOUND_MAX_VOICES];

    /**
     * Set only to 1.0 by UnmuteAll or 0.0 by MuteAll, and IsMuted tests for exactly 0.
     */
    private static float s_masterVolume = 1.0f;

    /**
     * Bit in Play's flags that makes the voice loop: flags 1 loops, flags 0 plays once.
     */
    private final static int SOUND_LOOP=1;

    private static final int SOUND_MAX_BANKS = 4;

    private static String s_soundRoot[] = new String[SOUND_MAX_BANKS];
    private static boolean s_soundRWDir[] = new boolean[SOUND_MAX_BANKS];
    private static int s_soundCount[] = new int[SOUND_MAX_BANKS];
    /**
     * Sound numbers up to this value may use the .mp3 extension; it is shared by all banks.
     */
    private static int s_numOfMP3 = 0;

    private static Sound s_sound = null;

    public Sound() {
    }

    /**
     * Returns the duration in milliseconds recorded by LoadAssets, or 0 for a bank or number out
     * of range. For example, id 0x1003 gives bank 1 (0x1003 >> 12) and sound 3 (0x1003 & 0xFFF).
     */
    public static float GetLength(int id) {
        int bank = id >> 12;
        int soundNumber = id & 0xFFF;

        if(bank >= SOUND_MAX_BANKS) {
            Log.w("[Sound.java/GetLength()]:", "bank = " + bank + " > " + SOUND_MAX_BANKS);
            return 0;
        }

        if(soundNumber > s_soundCount[bank]) {
            Log.w("[Sound.java/GetLength()]:", "asset = " + soundNumber + " > " + s_soundCount[bank]);
            return 0;
        }

        float length = s_lengths[bank][soundNumber];

        // A zero length is still returned; the warning is the only signal.
        if (length == 0f) Log.w("[Sound.java/GetLength()]:", "Asset size is ZERO !!!");

        return length;
    }

    /**
     * Reapplies the master volume to every voice that exists now, overwriting any per-voice
     * SetVolume. Players created later by Play start at the master volume.
     */
    public static void UpdateVolume() {
        MediaPlayer mediaPlayer;
        for (int d = 0; d < SOUND_MAX_VOICES; d++) {
            mediaPlayer = s_mediaPlayer[d];
            if (mediaPlayer != null) {
                try {
                    mediaPlayer.setVolume(s_masterVolume, s_masterVolume);
                } catch (Exception e) { }
            }
        }
    }

    public static void MuteAll() {
        s_masterVolume = 0.0f;
        UpdateVolume();
    }

    public static void UnmuteAll() {
        s_masterVolume = 1.0f;
        UpdateVolume();
    }

    public static boolean IsMuted() {
        return (s_masterVolume == 0.0f);
    }

    /**
     * Per-bank arrays sized soundCount + 1 by LoadAssets and indexed from 1, so slot 0 stays
     * unused; s_soundNames stays null for a bank loaded through SOUNDLST.TXT.
     */
    private static String[][] s_soundNames = new String[SOUND_MAX_BANKS][];
    private static float[][] s_lengths = new float[SOUND_MAX_BANKS][];

    /**
     * Keeps the names from the FileListArray listing whose last four characters are exactly ".MP3"
     * or ".MP4". The match is case-sensitive and keeps the listing order, which LoadAssets maps to
     * sound numbers 1, 2, 3 and so on; each name needs at least four characters for the substring.
     */
    private static ArrayList<String> FindSoundPaths(String rootPath) {
        String[] filePaths = High5CasinoRealSlots.FileListArray(rootPath, true);
        ArrayList<String> soundNames = new ArrayList();
        String extension;
        for(String filename : filePaths) {
            extension = filename.substring(filename.length()-4, filename.length());
            if (extension.equals(".MP3") || extension.equals(".MP4")) {
                soundNames.add(filename);
            }
        }

        return soundNames;
    }

    /**
     * Reads the duration of every sound 1..soundCount in a bank, so GetLength and Play can use the
     * bank afterwards; a sound whose file can't be opened or read keeps length 0, and the loop
     * moves on to the next one.
     */
    public static void LoadAssets(String rootPath, int soundCount, int soundBank, int numOfMP3) {
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();

        // Only the first nonzero numOfMP3 is kept; later calls cannot change it.
        if(numOfMP3 != 0 && s_numOfMP3 == 0) s_numOfMP3 = numOfMP3;
        // The listener instance is created on first load and reused by every player.
        if(s_sound == null) s_sound = new Sound();

        s_soundRoot[soundBank] = rootPath;

        s_soundRWDir[soundBank] = High5CasinoRealSlots.IsRWDir();
        s_soundCount[soundBank] = soundCount;
        s_lengths[soundBank] = new float[soundCount + 1];
        s_soundNames[soundBank] = null;

        String temp = "";

        // The list file decides naming: with it, paths are built from hex numbers and
        // s_soundNames[soundBank] stays null; without it, names come from the directory listing in
        // order.
        boolean useSoundListFile = High5CasinoRealSlots.FileExists(rootPath+"/SOUNDLST" + ".TXT");

        ArrayList<String> tempSoundNames = new ArrayList<String>();

        if (!useSoundListFile) {
            s_soundNames[soundBank] = new String[soundCount + 1];
            tempSoundNames = FindSoundPaths(rootPath);
        }

        for(int soundNumber=1; soundNumber<=soundCount; soundNumber++) {
            String filePath = null;

            if (useSoundListFile) {
                // Zero-pad the hex id to 4 digits
                temp = Integer.toHexString(soundNumber);
                while(temp.length() < 4) temp = '0' + temp;

                // Example: sound 26 gives "1a", padded to "001a"; with root "RO/SOUNDS" and 26 <=
                // s_numOfMP3 the path is "RO/SOUNDS/001a.mp3", upper-cased below. Other roots, and
                // numbers above s_numOfMP3, get ".mp4".
                if (soundNumber <= s_numOfMP3) {
                    if (s_soundRoot[soundBank].equals("RO/SOUNDS")) {
                        filePath = s_soundRoot[soundBank] + "/" + temp + ".mp3";
                    } else {
                        filePath = s_soundRoot[soundBank] + "/" + temp + ".mp4";
                    }
                } else {
                    filePath = s_soundRoot[soundBank] + "/" + temp + ".mp4";
                }
            }
            else {
                // The listing must hold at least soundCount matching files, since get throws for a
                // missing index and only IOException is caught below.
                filePath = tempSoundNames.get(soundNumber-1);
                // The name is stored before upper-casing, so Play uses the listed name as it
                // stands.
                s_soundNames[soundBank][soundNumber] = filePath;
            }

            filePath = filePath.toUpperCase();

            try {
                StringBuffer strBuffer = new StringBuffer();

                strBuffer.append(filePath);

                // The path goes in a StringBuffer and is read back afterwards, so the helper can
                // rewrite it; its boolean chooses between a file stream and an asset descriptor.
                boolean isExpansionPath = High5CasinoRealSlots.checkFilePathForRWPrepend(strBuffer);
                String filePathFinal = strBuffer.toString();

                if (isExpansionPath) {
                    FileInputStream fileStream = (FileInputStream) High5CasinoRealSlots.openForRead(filePathFinal, isExpansionPath);

                    if (fileStream != null) {
                        metaRetriever.setDataSource(fileStream.getFD());
                        // The duration metadata is a millisecond string, so "2350" is stored as
                        // 2350.0f. A file without it keeps length 0.
                        String metaDuration = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        if (metaDuration != null) s_lengths[soundBank][soundNumber] = Float.parseFloat(metaDuration);
                        fileStream.close();
                    }
                }
                else {
                    AssetFileDescriptor fd = High5CasinoRealSlots.GetAssetFileDescriptor(filePathFinal);

                    if (fd != null) {
                        try {
                            // The start offset and length limit reading to this asset's part of
                            // the underlying file.
                            metaRetriever.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());

                            String metaDuration = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

                            if (metaDuration != null) {
                                s_lengths[soundBank][soundNumber] = Float.parseFloat(metaDuration);
                            } else {
                                Log.w(TAG, "Unable to get METADATA_KEY_DURATION from " + filePathFinal);
                                s_lengths[soundBank][soundNumber] = 0;
                            }
                        } catch (IllegalStateException e1) {
                            // A retriever failure is recorded in Crashlytics and leaves the length
                            // at 0; the descriptor is still closed and the loop goes on.
                            FirebaseCrashlytics.getInstance().recordException(e1);
                        } catch (RuntimeException e1) {
                            FirebaseCrashlytics.getInstance().recordException(e1);
                        }
                        fd.close();
                    }
                }
            }
            catch (IOException ie) { Log.e(TAG, "" + ie); }
        }

        // One retriever serves the whole loop and is released once at the end.
        try { metaRetriever.release(); }
        catch (IOException ie) { Log.e(TAG, "" + ie); }
    }

    /**
     * Starts the player as soon as it is prepared, then finds its voice by identity; a player
     * found in no slot returns without touching the flags.
     */
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        try {
            mediaPlayer.start();

            int d = 0;
            for (; d < s_mediaPlayer.length; d++) {
                if (mediaPlayer == s_mediaPlayer[d]) break;
            }

            if (d >= s_mediaPlayer.length) return;

            s_soundPrepared[d] = true;
            // A pause requested while preparing is applied right after start, so the sound holds
            // at its beginning.
            if (s_queuedPause[d]) {
                s_queuedPause[d] = false;
                mediaPlayer.pause();
            }
        }
        catch (Exception ie) {
            Log.e("[Sound.java/onPrepared()]:", "" + ie);
        }

    }

    /**
     * Plays sound id on voice d, stopping whatever that voice was playing; playback begins only
     * later, in onPrepared.
     */
    public static void Play(int d, int id, int flags) {
        int soundNumber = id & 0xFFF;
        int bank = id >> 12;

        if (d >= SOUND_MAX_VOICES) return;
        // Sound numbers above the bank's count are ignored silently.
        if (soundNumber > s_soundCount[bank]) return;

        String filePath = "";

        // Listed names are used when the bank was loaded without SOUNDLST.TXT; otherwise the path
        // is rebuilt exactly as LoadAssets builds it, so both reach the same file.
        if (s_soundNames[bank] != null && soundNumber <= s_soundNames[bank].length) {
            filePath = s_soundNames[bank][soundNumber];
        }
        else {
            String temp = Integer.toHexString(soundNumber);
            while(temp.length() < 4) temp = '0' + temp;

            if (soundNumber <= s_numOfMP3) {
                if (s_soundRoot[bank].equals("RO/SOUNDS")) {
                    filePath = s_soundRoot[bank] + "/" + temp + ".mp3";
                } else {
                    filePath = s_soundRoot[bank] + "/" + temp + ".mp4";
                }
            } else {
                filePath = s_soundRoot[bank] + "/" + temp + ".mp4";
            }

            filePath = filePath.toUpperCase();
        }

        // Play it
        try {
            if (s_mediaPlayer[d] == null) {
                s_mediaPlayer[d] = new MediaPlayer();
                s_mediaPlayer[d].setOnPreparedListener(s_sound);
                s_mediaPlayer[d].setOnErrorListener(s_sound);
            }
        }
        catch (NullPointerException ie) {
            Log.w("[Sound.java/Play()]:", ie.toString());
        }

        // The voice's old player is released, stopping its sound, and a fresh one gets the
        // listeners and the master volume, so a per-voice SetVolume does not carry over.
        if (s_mediaPlayer[d] != null) {
            s_mediaPlayer[d].release();
            s_mediaPlayer[d] = null;
        }
        s_mediaPlayer[d] = new MediaPlayer();
        s_mediaPlayer[d].setOnPreparedListener(s_sound);
        s_mediaPlayer[d].setOnErrorListener(s_sound);
        s_mediaPlayer[d].setVolume(s_masterVolume, s_masterVolume);

        try {
            StringBuffer strBuffer = new StringBuffer();

            strBuffer.append(filePath);

            boolean isExpansionPath = High5CasinoRealSlots.checkFilePathForRWPrepend(strBuffer);
            String pathFinal = strBuffer.toString();

            if (isExpansionPath) {
                Log.d("[Sound.java/Play()]:", "Play from EXPANSION bank = " + bank);
                // The RW root is set only around openForRead and restored right after, so only
                // this open is resolved against it.
                High5CasinoRealSlots.SetRoot("", High5CasinoRealSlots.ROOT_RW);

                FileInputStream fileStream = (FileInputStream) High5CasinoRealSlots.openForRead(pathFinal, isExpansionPath);

                High5CasinoRealSlots.ResetRootToPrev();

                if (fileStream != null) {
                    if(s_mediaPlayer[d] != null) {
                        s_mediaPlayer[d].setAudioStreamType(AudioManager.STREAM_MUSIC);
                        s_mediaPlayer[d].setDataSource(fileStream.getFD());
                        // MediaPlayer does not need the descriptor after setDataSource returns, so
                        // the stream can be closed before preparing.
                        fileStream.close();

                        // prepareAsync returns at once; the flags are reset so that a soundPause
                        // before onPrepared queues the pause instead of acting on an unprepared
                        // player.
                        s_mediaPlayer[d].prepareAsync();
                        s_soundPrepared[d] = false;
                        s_queuedPause[d] = false;

                        s_mediaPlayer[d].setLooping((flags & SOUND_LOOP) != 0);
                    }
                }
            } else {
                Log.d("[Sound.java/Play()]:", "Play from ASSET bank = " + bank);

                AssetFileDescriptor fd = High5CasinoRealSlots.GetAssetFileDescriptor(pathFinal);

                if (fd != null) {
                    if (s_mediaPlayer[d] != null) {
                        s_mediaPlayer[d].setAudioStreamType(AudioManager.STREAM_MUSIC);
                        s_mediaPlayer[d].setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());

                        fd.close();

                        s_mediaPlayer[d].prepareAsync();
                        s_soundPrepared[d] = false;
                        s_queuedPause[d] = false;

                        s_mediaPlayer[d].setLooping((flags & SOUND_LOOP) != 0);
                    }
                }
            }

        }
        catch (IllegalStateException ie) {
            // Failures are only logged, and the new unprepared player stays in the slot; the
            // caller is not told.
            Log.e("[Sound.java/Play()]:", ie.toString());
        }
        catch (NullPointerException ie) {
            Log.e("[Sound.java/Play()]:", ie.toString());
        }
        catch (IOException ie) {
            Log.w("[Sound.java/Play()]:", ie.toString());
        }
    }

    /**
     * Returns 1 or 0 rather than a boolean; 0 covers an index out of range, an empty slot, a
     * paused, finished or still-preparing player, and a player that throws.
     */
    public static int IsPlaying(int d) {
        if (d >= s_mediaPlayer.length || d < 0) return 0;

        try {
            MediaPlayer mediaPlayer = s_mediaPlayer[d];

            if (mediaPlayer != null && mediaPlayer.isPlaying()) {

                return 1;
            }
        }
        catch (Exception ie) {
            Log.w("[Sound.java/IsPlaying()]:", ie.toString());
            return 0;
        }

        return 0;
    }

    public static void soundPause(int d, boolean pause) {
        if (d >= s_mediaPlayer.length || d < 0) return;

        try {
            if (s_mediaPlayer[d] != null) {
                // A playing voice pauses now; one still preparing gets the pause queued for
                // onPrepared; a prepared voice that isn't playing is left unchanged.
                if (pause && s_mediaPlayer[d].isPlaying())
                    s_mediaPlayer[d].pause();
                else if (pause && !s_soundPrepared[d])
                    s_queuedPause[d] = true;

                // Resuming starts any voice that isn't playing, including one that finished; an
                // IllegalStateException from start is logged below.
                if (!pause && !s_mediaPlayer[d].isPlaying()) {
                    s_mediaPlayer[d].start();
                }
            }
        }
        catch (IllegalStateException ie) {
            Log.e("[Sound.java/soundPause()]:", "" + ie);
        }
    }

    /**
     * True whenever the voice has a player that isn't playing, whether paused, finished or still
     * preparing; false for an empty slot or an index out of range.
     */
    public static boolean soundGetPause(int d) {
        if (d >= s_mediaPlayer.length || d < 0)
            return false;

        if (s_mediaPlayer[d] != null && !s_mediaPlayer[d].isPlaying())
            return true;

        return false;
    }

    /**
     * Position in milliseconds, or 0 unless the voice is playing.
     */
    public static int GetPosition(int d) {
        if (d >= s_mediaPlayer.length || d < 0) return 0;

        if (s_mediaPlayer[d] != null && s_mediaPlayer[d].isPlaying())
            return s_mediaPlayer[d].getCurrentPosition();

        return 0;
    }

    public static void SetPosition(int d, int position) {
        if (d >= s_mediaPlayer.length || d < 0) return;

        // Seeks only while playing; a paused voice keeps its position.
        if (s_mediaPlayer[d] != null && s_mediaPlayer[d].isPlaying())
            s_mediaPlayer[d].seekTo(position);
    }

    /**
     * Lasts until UpdateVolume or the next Play on this voice.
     */
    public static void SetVolume(int d, float vol) {
        if (d >= s_mediaPlayer.length || d < 0) return;

        if (s_mediaPlayer[d] != null)
            s_mediaPlayer[d].setVolume(vol, vol);
    }

    /**
     * Releases the player and empties the slot, after which IsPlaying returns 0 and soundGetPause
     * returns false.
     */
    public static void Stop(int d) {
        if (d >= s_mediaPlayer.length || d < 0) return;

        if (s_mediaPlayer[d] != null) {
            s_mediaPlayer[d].release();
            s_mediaPlayer[d] = null;
        }
    }

    /**
     * Clears only the bank's root and count; its names and lengths stay until the next LoadAssets.
     * The listener is dropped only once every bank's count is zero, and LoadAssets creates a new
     * one.
     */
    public static void UnloadAssets(int soundBank) {
        s_soundRoot[soundBank] = null;
        s_soundCount[soundBank] = 0;

        for (int e=0; e<Sound.SOUND_MAX_BANKS; e++) {
            if(s_soundCount[e] != 0) return;
        }

        s_sound = null;
    }

    /**
     * Stops every voice, then unloads every bank, so s_sound ends null.
     */
    public static void Shutdown() {
        for (int d = 0; d < SOUND_MAX_VOICES; d++) {
            Stop(d);
        }
        for (int e=0; e<Sound.SOUND_MAX_BANKS; e++) {
            UnloadAssets(e);
        }
    }

    /**
     * Logs the error codes; returning false tells MediaPlayer the error was not handled here.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e("[Sound.java/onError()]:", "what = " + what + ", extra = " + extra);

        return false;
    }
}
