package com.apm.lite;

import android.util.Log;

/** Stand-in for the crash SDK (com.apm.lite): notes an error inside the crash handling itself. */
public final class d_2 {
    private d_2() {
    }

    public static void d() {
        Log.w("apm-lite", "internal error while recording a crash");
    }
}
