package util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/** Small helpers shared by the crash recorder and the screens: error texts and view lookup. */
public final class CrashUtils {

    private CrashUtils() {
    }

    /** The text shown for a failed request: the fallback for network faults, else the error's own message. */
    public static String errorMessage(String fallback, Throwable e) {
        String message = e.getMessage();
        if (e instanceof IOException || message == null || message.trim().isEmpty()) {
            return fallback;
        }
        return message;
    }

    /** The prefix followed by the error's message, or the prefix alone when it has none. */
    public static String describeError(String prefix, Throwable e) {
        String message = e.getMessage();
        return message == null || message.trim().isEmpty() ? prefix : prefix + "：" + message;
    }

    /** The first child of rootView (at any depth) with the id, or null. */
    public static View findChildViewById(View rootView, int id) {
        if (!(rootView instanceof ViewGroup)) {
            return null;
        }
        ViewGroup group = (ViewGroup) rootView;
        for (int i = 0; i < group.getChildCount(); i++) {
            View found = group.getChildAt(i).findViewById(id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The folder crash records go to: files/crash in the app's own storage. */
    public static File getCrashRoot(Context context) {
        return new File(context.getFilesDir(), "crash");
    }

    /** Throws IllegalArgumentException with the message when the condition is false. */
    public static void check(String message, boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }

    /** Both maps' entries in one new map; second's value wins on a shared key. */
    public static Map<String, String> merge(Map<String, String> first, Map<String, String> second) {
        Map<String, String> merged = new HashMap<>(first);
        merged.putAll(second);
        return merged;
    }
}
