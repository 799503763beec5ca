package com.zaldefen.bikewificam.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 未捕获异常处理：把异常信息写入应用files目录下的文件，再交给原来的处理器
 * It does not end the process itself; the previous handler decides that.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";

    /**
     * Created eagerly, so getInstance needs no locking. The context arrives only through init.
     */
    private static CrashHandler sInstance = new CrashHandler();

    //原来的异常处理器
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private Context mContext;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return sInstance;
    }

    /**
     * Installs this handler as the default one. A second call (a new application in the same
     * process) only takes the new context, so the handler is never chained to itself.
     */
    public void init(Context context) {
        mContext = context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Without this check a second init would store this handler as the previous one, and it
        // would then call itself endlessly.
        if (current != this) {
            mDefaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Saved before handing on, because the previous handler may end the process.
        saveCrashInfo(thread, ex);
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        } else {
            Log.e(TAG, "uncaught exception in thread " + thread.getName(), ex);
        }
    }

    /**
     * Appends the time, the thread and the stack trace to crash-yyyyMMdd.log in the files dir.
     */
    private void saveCrashInfo(Thread thread, Throwable ex) {
        // Before init there is no files dir to write to, so the crash is only passed on.
        if (mContext == null) {
            return;
        }
        Date now = new Date();
        // New formatters per call: SimpleDateFormat is not thread-safe, and crashes come from any
        // thread.
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(now);
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(now);
        File file = new File(mContext.getFilesDir(), "crash-" + day + ".log");
        PrintWriter writer = null;
        try {
            // true appends, so several crashes on one day share one file.
            writer = new PrintWriter(new FileWriter(file, true));
            writer.println(time + " thread " + thread.getName());
            ex.printStackTrace(writer);
            writer.println();
        } catch (IOException e) {
            Log.e(TAG, "saveCrashInfo: " + e.toString());
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
    }
}
