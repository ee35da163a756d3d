package com.pellezo.card.util.manager;

import android.util.Log;

import com.pellezo.card.app.JwApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The app's diagnostic log: each line goes to logcat and, time-stamped, to files/jw_log.txt. */
public class LogManager {

    private static final String TAG = "LogManager";
    static final String FILE = "jw_log.txt";

    public static synchronized void addLog(String text) {
        Log.i(TAG, text);
        File file = new File(JwApplication.getAppContext().getFilesDir(), FILE);
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8")) {
            out.write(time + " " + text + "\n");
        } catch (IOException e) {
            Log.w(TAG, "log file not written", e);
        }
    }
}
