package com.apm.lite;

import android.content.Context;

import java.util.UUID;

import javacrash.CrashCallback;

/**
 * Stand-in for the crash SDK (com.apm.lite) entry point: init keeps the app context and hands every
 * uncaught crash to the callback, then to the handler that was there before.
 */
public final class Npth {
    private static volatile boolean stopUpload;

    private Npth() {
    }

    public static void init(Context context, CrashCallback callback) {
        f_2.a = context.getApplicationContext();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            try {
                callback.recordCrash(System.currentTimeMillis(), thread, throwable, UUID.randomUUID().toString(), CrashType.JAVA.name(), true);
            } catch (Throwable e) {
                d_2.d();
            }
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            }
        });
    }

    public static boolean isStopUpload() {
        return stopUpload;
    }
}
