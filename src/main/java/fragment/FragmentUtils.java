/*
 * Asks Android Log whether the FragmentManager tag logs at the given level.
 */
package fragment;

import android.util.Log;

/** Fragment logging switch. */
public final class FragmentUtils {
    private FragmentUtils() {
    }

    public static boolean isLoggingEnabled(int level) {
        return Log.isLoggable("FragmentManager", level);
    }
}
