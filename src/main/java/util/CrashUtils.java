package util;

import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;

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
}
