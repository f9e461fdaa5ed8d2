package com.calvenia.uikit.util;

import android.app.Application;
import android.util.Log;

import com.blankj.utilcode.util.Utils;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's uncaught exception handler: writes the crash (thread and stack trace) to a file under
 * the app's files directory ("crash/"), logs it, then hands it on to the handler that was the
 * default before this one (which ends the process).
 */
public final class CrashCollectHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashCollectHandler";

    public static volatile CrashCollectHandler instance;

    private final Thread.UncaughtExceptionHandler previous;

    public CrashCollectHandler() {
        this.previous = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Log.e(TAG, "uncaught exception in thread " + thread.getName(), throwable);
        writeCrashFile(thread, throwable);
        if (previous != null && previous != this) {
            previous.uncaughtException(thread, throwable);
        }
    }

    private static void writeCrashFile(Thread thread, Throwable throwable) {
        Application app = Utils.getApp();
        if (app == null) {
            return;
        }
        File dir = new File(app.getFilesDir(), "crash");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return;
        }
        String time = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.US).format(new Date());
        File file = new File(dir, "crash-" + time + ".txt");
        try (PrintWriter writer = new PrintWriter(new FileWriter(file))) {
            writer.println("time: " + time);
            writer.println("thread: " + thread.getName());
            throwable.printStackTrace(writer);
        } catch (Exception e) {
            Log.e(TAG, "cannot write crash file", e);
        }
    }
}
