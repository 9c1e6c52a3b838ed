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

    public static void addUncaughtExceptionHandler(Context context) {
        Thread.setDefaultUncaughtExceptionHandler(
                new UnCaughtException(context.getApplicationContext(), Thread.getDefaultUncaughtExceptionHandler()));
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Log.e("UnCaughtException", context.getPackageName() + " crashed in " + thread.getName(), throwable);
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }

}
