/*
 * Wraps android.util.Log so that every level writes to logcat only in a debug build or once the
 * app log is on. With the app log on, each level also appends a timestamped line to a file. init
 * sets the debug flag, and EnableAppLog creates the file once and turns file logging on. Creating
 * a new file also trims the folder to the 30 log files whose names sort last. All state is static
 * and shared by every caller.
 */
package com.h5g.ugplib.log;

import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class Log {
    private static boolean m_debugBuild = false;
    private static boolean m_appLogEnabled = false;
    private static File m_logFile;
    /**
     * Upper bound on ".log" files kept in the log folder after pruning.
     */
    private static int m_maxLogFilesToKeep = 30;

    public static void init(boolean debug) {
        m_debugBuild = debug;
    }

    public static boolean IsAppLogEnabled() {
        return m_appLogEnabled;
    }

    public static void EnableAppLog() {
        if (!m_appLogEnabled) {
            // The file is created before the flag is set, so no line is written before the path
            // exists. Later calls do nothing.
            createLogFile();
            m_appLogEnabled = true;
        }
    }

    public static void e(String tag, String text){
        if (m_debugBuild || m_appLogEnabled) {
            android.util.Log.e(tag, text);
        }
        if (m_appLogEnabled) {
            writeToAppLog(tag, text);
        }
    }

    public static void w(String tag, String text){
        if (m_debugBuild || m_appLogEnabled) {
            android.util.Log.w(tag, text);
        }
        if (m_appLogEnabled) {
            writeToAppLog(tag, text);
        }
    }

    public static void i(String tag, String text){
        if (m_debugBuild || m_appLogEnabled) {
            android.util.Log.i(tag, text);
        }
        if (m_appLogEnabled) {
            writeToAppLog(tag, text);
        }
    }

    public static void d(String tag, String text){
        if (m_debugBuild || m_appLogEnabled) {
            android.util.Log.d(tag, text);
        }
        if (m_appLogEnabled) {
            writeToAppLog(tag, text);
        }
    }

    public static void v(String tag, String text){
        if (m_debugBuild || m_appLogEnabled) {
            android.util.Log.v(tag, text);
        }
        if (m_appLogEnabled) {
            writeToAppLog(tag, text);
        }
    }

    private static void writeToAppLog(String tag, String text){
        String timeStamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault()).format(new Date());
        // Tag and text are joined with no separator, which is why the tags used in this code end
        // with a colon.
        appendLog(timeStamp + ": " + tag + text);
    }

    private static void createLogFile() {
        // Log folder inside the public downloads directory.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "h5c_logs");
        if (!folder.exists()) {
            folder.mkdir();
        }
        // Names carry only the minute. If a file of that name already exists, it is reused and
        // appended to, and pruning is skipped.
        String date = new SimpleDateFormat("yyMMdd_HHmm", Locale.getDefault()).format(new Date());
        String fileName = "app_"+date+".log";
        m_logFile = new File(folder, fileName);
        if (!m_logFile.exists()) {
            try {
                m_logFile.createNewFile();
                deleteOldLogFiles(folder);
            }catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Synchronized so concurrent callers write whole lines in turn. The file is opened in append
     * mode and closed for every line, so each line is flushed before the call returns. Nothing is
     * written until a file has been created.
     */
    private static synchronized void appendLog(String text) {
        if (m_logFile == null) {
            return;
        }

        try {
            BufferedWriter buf = new BufferedWriter(new FileWriter(m_logFile, true));
            buf.append(text);
            buf.newLine();
            buf.close();
        }catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Ascending name order is oldest first, since names embed yyMMdd_HHmm. Any other file ending
     * in ".log" counts too. Example: 33 files give amountToDelete 3, so the three that sort first
     * are deleted, while 30 or fewer delete none.
     */
    private static void deleteOldLogFiles(File folder) {
        FilenameFilter filter = new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.toLowerCase().endsWith(".log");
            }
        };

        File[] files = folder.listFiles(filter);
        if (files != null) {
            Arrays.sort(files, new Comparator<File>(){
                public int compare(File f1, File f2)
                {
                    return f1.getName().compareTo(f2.getName());
                }
            });

            int amountToDelete = files.length - m_maxLogFilesToKeep;
            for (File file : files) {
                if (amountToDelete > 0) {
                    file.delete();
                    amountToDelete--;
                } else {
                    break;
                }
            }
        }
    }
}
