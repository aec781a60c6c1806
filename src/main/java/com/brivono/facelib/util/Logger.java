/*
 * Writes timestamped log lines to a file, gated by the static enabled switch, which must already
 * be true when a Logger is constructed. The constructor deletes any existing file at the path and
 * opens a buffered writer. It then makes this Logger the shared instance used by the static log
 * method and writes a header with the app version, device model and Android release. writeLine and
 * close do nothing while enabled is false. printLog also sends lines to Android's log and, when
 * filter is non-null, keeps only lines whose tag equals it.
 */
package com.brivono.facelib.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 用来写日志的类
 */
@SuppressWarnings("JavadocReference")
public class Logger {

    private BufferedWriter writer;
    private FileOutputStream fileStream;

    /**
     * debug filter. do not print if this is not match.
     */
    private String filter;

    /**
     * Checked on each call rather than cached. Turning it off later silences existing Loggers,
     * while a Logger built while it was false never opens a file and stays inert even if it is
     * turned on afterwards.
     */
    public static boolean enabled = false;

    /**
     * The last Logger whose file opened successfully. A newer Logger replaces it, and close does
     * not clear it.
     */
    private static Logger instance;

    /**
     * Static entry point; writes to the latest Logger that opened its file, and does nothing
     * before one has.
     */
    public static void log(String msg) {
        if (!enabled)
            return;
        if (instance == null)
            return;
        instance.writeLine(msg);
    }

    public Logger(File file) {
        if (!enabled)
            return;

        try {
            // getParentFile returns null for a bare file name with no directory, which makes this
            // line throw. The outer catch prints the error, and the Logger is left without a
            // writer.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }

            // Deleting first means each Logger starts with an empty file, even though the stream
            // below is opened in append mode.
            if (file.exists())
                file.delete();

            fileStream = new FileOutputStream(file, true);
            writer = new BufferedWriter(new OutputStreamWriter(fileStream));
            // Assigned only after the stream and writer have opened, so a failure above leaves any
            // earlier instance in place.
            instance = this;

            {//日志开头，输出APP版本号和系统版本信息
                try {
                    // getAppVersion returns an empty string on failure, so the header is still
                    // written. Only an exception thrown here or during the writes skips the rest
                    // of the header.
                    String version = getAppVersion(FaceUtil.getContext());
                    SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
                    String date = sDateFormat.format(new Date());
                    Log.i("TDRVERSION", version);
                    writer.append("[").append(date).append("]").append("[I][VERSION]").append(version).append("\n");
                    writer.append("[").append(date).append("]").append("[I][MODEL]").append(Build.MODEL).append("\n");
                    writer.append("[").append(date).append("]").append("[I][ANDROID]").append(Build.VERSION.RELEASE).append("\n");
                    writer.flush();
                } catch (Exception e) {
                    //ignore
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Places the file in a tdrLog folder under external storage; for example, fileName "a.log"
     * gives <external storage>/tdrLog/a.log.
     */
    public Logger(String fileName) {
        this(new File(Environment.getExternalStorageDirectory().getPath() + File.separatorChar
                + "tdrLog" + File.separatorChar + fileName));
    }

    public void writeLine(String msg) {
        if (!enabled)
            return;
        if (writer != null) {
            try {
                SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
                String date = sDateFormat.format(new Date());
                // Flushing after every line means lines reach the file even if close is never
                // called.
                writer.append("[").append(date).append("]").append(msg).append("\n");
                writer.flush();
            } catch (Exception e) {
                //ignore
            }
        }
    }

    public void printLog(int level, String tag, String msg) {
        // Android logging happens only when enabled is true, and writeLine checks it again, so
        // with enabled false a matching call does nothing. For example, printLog(Log.DEBUG, "cam",
        // "open") writes [time][D][cam] open.
        if (filter == null || filter.equals(tag)) {
            if (enabled)
                Log.println(level, tag, msg);
            writeLine(String.format("[%s][%s] %s", levelName(level), tag, msg));
        }
    }

    /**
     * set filter, only print log if its tag is equals a given tag. if filter
     * is null, print all log.
     *
     * @param filter debug filter
     */
    private void setFilter(String filter) {
        this.filter = filter;
    }

    /**
     * Closes the writer and then the underlying stream, ignoring failures from either. It returns
     * early when enabled is false, even if a file is open. It leaves instance set, so later static
     * log calls reach a closed writer, and writeLine's catch swallows the error.
     */
    public void close() {
        if (!enabled)
            return;

        if (writer != null) {
            try {
                writer.close();
            } catch (Exception e) {
                //ignore
            }
        }

        if (fileStream != null)
            try {
                fileStream.close();
            } catch (IOException e) {
                //ignore
            }
    }

    /**
     * INFO and any unrecognised level both map to "I".
     */
    static String levelName(int level) {
        switch (level) {
            case Log.VERBOSE:
                return "V";
            case Log.DEBUG:
                return "D";
            case Log.WARN:
                return "W";
            case Log.ERROR:
                return "E";
            case Log.ASSERT:
                return "A";
            case Log.INFO:
            default:
                return "I";
        }
    }

    /**
     * Returns an empty string when the package lookup fails. versionName itself may be null, and
     * the header's append then writes the text "null".
     */
    public static String getAppVersion(Context context) {
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
