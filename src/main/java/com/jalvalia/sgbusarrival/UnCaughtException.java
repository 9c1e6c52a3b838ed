package com.jalvalia.sgbusarrival;

import android.content.Context;
import android.util.Log;

/**
 * Logs a crash before the handler it replaced, normally the system's, ends the app.
 */
public final class UnCaughtException implements Thread.UncaughtExceptionHandler {

    private final Context context;
    private final Thread.UncaughtExceptionHandler previousHandler;

    private UnCaughtException(Context context, Thread.UncaughtExceptionHandler previousHandler) {
        this.context = context;
        this.previousHandler = previousHandler;
    }

    /**
     * Installs the handler once; a screen created again keeps the one already installed.
     */
    public static void addUncaughtExceptionHandler(Context context) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (!(current instanceof UnCaughtException)) {
            Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(context.getApplicationContext(), current));
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Log.e("UnCaughtException", context.getPackageName() + " crashed in " + thread.getName(), throwable);
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }

}
