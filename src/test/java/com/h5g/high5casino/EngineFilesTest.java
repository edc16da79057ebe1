/*
 * Tests the static file helpers of High5CasinoRealSlots, which read a read-only asset tree
 * addressed by paths under RO and a writable folder that is the activity's files folder. setUp
 * builds the activity and writes DL/note.txt there, so each test has one saved file. The tests
 * cover listing, existence checks, opening streams, asset descriptors, rewriting writable paths to
 * full file paths, and a root set by SetRoot for relative names and undone by ResetRootToPrev.
 */
package com.h5g.high5casino;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class EngineFilesTest {
    private File files;

    @Before
    public void setUp() throws Exception {
        // The activity is built before any helper is called; its files folder is where writable DL
        // paths live.
        files = Robolectric.buildActivity(High5CasinoRealSlots.class).setup().get().getFilesDir();
        new File(files, "DL").mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(files, "DL/note.txt"))) {
            out.write("saved".getBytes());
        }
    }

    private static String read(InputStream in) throws Exception {
        // This try form closes the stream that was passed in once it has been read.
        try (in) {
            return new String(in.readAllBytes()).trim();
        }
    }

    @Test
    public void readOnlyAssetsAndWritableFolder() throws Exception {
        // With true the listing gives full paths in upper case, sorted; with false the saved file
        // keeps its own case, DL/note.txt.
        assertArrayEquals(new String[]{"RO/FX/BELL.MP3", "RO/FX/CHIME.MP4", "RO/FX/NOTES.TXT"},
                High5CasinoRealSlots.FileListArray("RO/FX", true));
        assertArrayEquals(new String[]{"DL/NOTE.TXT"}, High5CasinoRealSlots.FileListArray("DL", true));
        assertArrayEquals(new String[]{"DL/note.txt"}, High5CasinoRealSlots.FileListArray("DL", false));
        assertTrue(High5CasinoRealSlots.FileExists("RO/SOUNDS/SOUNDLST.TXT"));
        assertTrue(High5CasinoRealSlots.FileExists("DL/note.txt"));
        assertEquals("not a sound", read(High5CasinoRealSlots.openForRead("RO/FX/NOTES.TXT", false)));
        // 432 is the byte length the descriptor reports for that asset.
        assertEquals(432, High5CasinoRealSlots.GetAssetFileDescriptor("RO/SOUNDS/0001.MP3").getLength());

        // checkFilePathForRWPrepend edits the buffer in place: an asset path is left as it is and
        // gives false.
        StringBuffer asset = new StringBuffer("RO/FX/BELL.MP3");
        assertFalse(High5CasinoRealSlots.checkFilePathForRWPrepend(asset));
        assertEquals("RO/FX/BELL.MP3", asset.toString());
        StringBuffer saved = new StringBuffer("DL/note.txt");
        // A writable path gives true and becomes the full path under the files folder, which
        // openForRead then opens with true.
        assertTrue(High5CasinoRealSlots.checkFilePathForRWPrepend(saved));
        assertEquals(new File(files, "DL/note.txt").getPath(), saved.toString());
        assertEquals("saved", read(High5CasinoRealSlots.openForRead(saved.toString(), true)));
    }

    @Test
    public void rootPicksTheFolderOfRelativePathsUntilReset() throws Exception {
        // With no root set, IsRWDir reports true.
        assertTrue(High5CasinoRealSlots.IsRWDir());
        // A second argument of 0 makes relative names resolve in the asset folder SOUNDS, so
        // 0002.MP4 is found and is not rewritten to a writable path.
        High5CasinoRealSlots.SetRoot("SOUNDS", 0);
        assertFalse(High5CasinoRealSlots.IsRWDir());
        assertTrue(High5CasinoRealSlots.FileExists("0002.MP4"));
        assertFalse(High5CasinoRealSlots.checkFilePathForRWPrepend(new StringBuffer("0002.MP4")));
        // A second argument of 1 points relative names at the writable DL folder.
        High5CasinoRealSlots.SetRoot("DL", 1);
        assertEquals("saved", read(High5CasinoRealSlots.openForRead("note.txt", true)));
        // Each ResetRootToPrev steps back one SetRoot: the first returns to SOUNDS (descriptor
        // length 1387), the second to no root, where full paths work again.
        High5CasinoRealSlots.ResetRootToPrev();
        assertFalse(High5CasinoRealSlots.IsRWDir());
        assertEquals(1387, High5CasinoRealSlots.GetAssetFileDescriptor("0002.MP4").getLength());
        High5CasinoRealSlots.ResetRootToPrev();
        assertTrue(High5CasinoRealSlots.FileExists("DL/note.txt"));
    }

    @Test
    public void missingFilesGiveNothing() {
        // Missing folders give an empty array, missing files give false, and openForRead and
        // GetAssetFileDescriptor give null instead of throwing.
        assertEquals(0, High5CasinoRealSlots.FileListArray("RO/NONE", true).length);
        assertEquals(0, High5CasinoRealSlots.FileListArray("NONE", true).length);
        assertFalse(High5CasinoRealSlots.FileExists("RO/SOUNDS/0003.MP4"));
        assertFalse(High5CasinoRealSlots.FileExists("DL/none.txt"));
        assertNull(High5CasinoRealSlots.openForRead("RO/NONE.TXT", false));
        assertNull(High5CasinoRealSlots.openForRead(new File(files, "none").getPath(), true));
        assertNull(High5CasinoRealSlots.GetAssetFileDescriptor("RO/NONE.MP3"));
    }
}
