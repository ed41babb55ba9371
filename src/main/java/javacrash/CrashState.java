/*
 * One process-wide map of crash folder names to objects, reached through getInstance.
 */
package javacrash;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Crash folders being written, by name. */
public final class CrashState {
    private static final CrashState INSTANCE = new CrashState();

    /**
     * A ConcurrentHashMap, so it rejects null keys and values.
     */
    public final Map<String, Object> activeDirs = new ConcurrentHashMap<>();

    public static CrashState getInstance() {
        return INSTANCE;
    }
}
