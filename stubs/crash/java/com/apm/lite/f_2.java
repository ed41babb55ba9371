package com.apm.lite;

import android.content.Context;

/** Stand-in for the crash SDK (com.apm.lite): holds the app context Npth.init takes (CrashBus reads a). */
public final class f_2 {
    public static volatile Context a;

    private f_2() {
    }
}
