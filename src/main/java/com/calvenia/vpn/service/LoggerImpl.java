package com.calvenia.vpn.service;

import android.util.Log;

import com.blankj.utilcode.util.Utils;
import com.calvenia.centralhub.services.ILogger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app log: each message goes to logcat and, once {@link #init()} has run, is appended with
 * its time and tag to {@code logs/app.log} in the app's files dir.
 */
public final class LoggerImpl implements ILogger {
    private static volatile LoggerImpl instance;

    public File logFile;

    public static LoggerImpl getInstance() {
        if (instance == null) {
            synchronized (LoggerImpl.class) {
                if (instance == null) {
                    instance = new LoggerImpl();
                }
            }
        }
        return instance;
    }

    /** Sets up the log file in the app's files dir. */
    public static void init() {
        File dir = new File(Utils.getApp().getFilesDir(), "logs");
        dir.mkdirs();
        getInstance().logFile = new File(dir, "app.log");
    }

    @Override
    public synchronized void log(String tag, String message) {
        Log.i(tag, message);
        File file = logFile;
        if (file == null) {
            return;
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        try (Writer writer = new FileWriter(file, true)) {
            writer.write(time + " " + tag + ": " + message + "\n");
        } catch (IOException e) {
            Log.w("LoggerImpl", "log file not writable", e);
        }
    }
}
