/*
 * Checks the Log wrapper in two ways. Messages reach logcat only after init(true). Once the app
 * log is enabled, each message is also written to a file in an h5c_logs folder under the public
 * Downloads directory, and that folder is pruned to its thirty newest files by sorted name.
 */
package com.h5g.ugplib.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LogTest {

    @Test
    public void logcatNeedsADebugBuildAndTheFileKeepsTheNewestThirty() throws Exception {
        ShadowLog.clear();
        // After init(false), nothing reaches logcat for this tag; init(true) lets the warning
        // through.
        Log.init(false);
        Log.i("[quiet]", "hidden");
        assertTrue(ShadowLog.getLogsForTag("[quiet]").isEmpty());
        Log.init(true);
        Log.w("[loud]", "shown");
        assertEquals("shown", ShadowLog.getLogsForTag("[loud]").get(0).msg);

        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "h5c_logs");
        assertTrue(folder.mkdirs());
        // Thirty-one old files, numbered 0000 to 0030, are made. Enabling the log adds a 32nd, so
        // pruning to thirty must drop 0000 and 0001, the two lowest names.
        for (int i = 0; i < 31; i++) {
            assertTrue(new File(folder, String.format("app_000101_%04d.log", i)).createNewFile());
        }
        Log.init(false);
        // A message logged before the app log is enabled is not written. Enabling twice still
        // leaves 0002 as the oldest name, so only one new file was made.
        Log.e("[before]", "dropped");
        Log.EnableAppLog();
        Log.EnableAppLog();
        assertTrue(Log.IsAppLogEnabled());
        Log.d("[tag] ", "kept line");

        String[] names = folder.list();
        Arrays.sort(names);
        assertEquals(30, names.length);
        assertEquals("app_000101_0002.log", names[0]);
        assertFalse(new File(folder, "app_000101_0001.log").exists());
        // The newest file sorts last and holds only the line written after enabling, which ends
        // with the tag and message. The same message also appears in logcat.
        List<String> lines = Files.readAllLines(new File(folder, names[29]).toPath());
        assertEquals(1, lines.size());
        assertTrue(lines.get(0).endsWith(": [tag] kept line"));
        assertEquals("kept line", ShadowLog.getLogsForTag("[tag] ").get(0).msg);
    }
}
