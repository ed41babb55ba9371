package com.apm.lite;

import android.content.Context;

import java.util.UUID;

import javacrash.CrashCallback;

/**
 * Stand-in for the crash SDK (com.apm.lite) entry point: init keeps the app context and registers
 * the callback; every uncaught crash goes to it, then to the handler that was there before.
 */
public final class Npth {
    private static volatile CrashCallback callback;

    private Npth() {
    }

    public static synchronized void init(Context context, CrashCallback crashCallback) {
        f_2.a = context.getApplicationContext();
        if (callback == null) {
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
        callback = crashCallback;
    }

    /** This stand-in uploads nothing, so there is no upload to stop. */
    public static boolean isStopUpload() {
        return false;
    }
}
